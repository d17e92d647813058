/*
 * Builds the market category screen, which has a three-button tab bar above a four-column grid of
 * TypeItem entries taken from the InitBean singleton. m_Items is the one list behind the grid.
 * loadMessage appends the items whose type equals a mode string. Each tab handler clears that
 * list, reloads it for its mode ("HOLI", "PROM" or "MAIN"), notifies m_Adapter and redraws the
 * three tab backgrounds. Tapping a grid cell opens SearchResultActivity with that cell's category
 * id, and MobclickAgent calls run alongside the lifecycle callbacks.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.TypeItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.TypeGridAdapter;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 市场分类页面
 */
public class MarketActivity extends Activity {
	/**
	 * Created in setTheme over m_Items; the tab handlers call notifyDataSetChanged on it after
	 * they refill that same list.
	 */
	private TypeGridAdapter m_Adapter;
	private GridView m_typeGridView;
	/**
	 * The grid's current contents; filled only through loadMessage and emptied by each tab handler
	 * and in onDestroy.
	 */
	private ArrayList<TypeItem> m_Items;
	
	private TextView m_tvTitle;
	private LinearLayout m_mainLinearLayout;
	
	private Selector m_Selector;
	
	private int m_btnTextSize = InitBean.BUTTON_TEXT_SIZE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		
		setContentView(R.layout.linear_main);
		
		m_Selector = new Selector(this);
		
		m_Items = new ArrayList<TypeItem>();
		// setTheme uses both m_Selector and m_Items while it builds the tabs and does the first
		// grid load, so both must exist before this call.
		setTheme();
	}
	
	private void setTheme() {
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.market));

		m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

		RelativeLayout rnav = (RelativeLayout) findViewById(R.id.top_panel);
		rnav.setId(Utils.getSeq());

		RelativeLayout.LayoutParams rpnavcat = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The middle tab is centred in the panel and is the anchor that the other two tabs are
		// placed against.
		rpnavcat.addRule(RelativeLayout.CENTER_IN_PARENT);
		rpnavcat.addRule(RelativeLayout.CENTER_VERTICAL);

		final Button b_holi = new Button(this);
		// b_holi's id must be set before the LEFT_OF and RIGHT_OF rules below read b_holi.getId();
		// otherwise the side tabs would have no anchor to be placed beside.
		b_holi.setId(Utils.getSeq());
		b_holi.setTextSize(m_btnTextSize);
		b_holi.setTextColor(Color.BLACK);
		// Each tab is at least a third of the screen width less 20 px; on a 480 px wide display
		// that is 480 / 3 - 20 = 140.
		b_holi.setMinimumWidth(InitBean.displayWidth / 3 - 20);

		final Button b_prom = new Button(this);
		b_prom.setId(Utils.getSeq());
		b_prom.setTextSize(m_btnTextSize);
		b_prom.setTextColor(Color.BLACK);
		b_prom.setMinimumWidth(InitBean.displayWidth / 3 - 20);

		final Button b_clas = new Button(this);
		b_clas.setId(Utils.getSeq());
		b_clas.setTextSize(m_btnTextSize);
		b_clas.setTextColor(Color.BLACK);
		b_clas.setMinimumWidth(InitBean.displayWidth / 3 - 20);

		b_holi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The list is cleared first because loadMessage only appends; without this the
				// previous tab's items would stay in the grid.
				m_Items.clear();
				InitBean initbean = InitBean.getInstance();
				loadMessage(initbean.getTypeItems(), "HOLI");
				m_Adapter.notifyDataSetChanged();

				// Selected look: this tab gets its pressed drawable for all three states, while
				// the other two get back their normal drawable with pressed variants.
				b_holi.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_mid_pressed, R.drawable.button_mid_pressed,
						R.drawable.button_mid_pressed));
				b_prom.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_left, R.drawable.button_left_pressed,
						R.drawable.button_left_pressed));
				b_clas.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_right, R.drawable.button_right_pressed,
						R.drawable.button_right_pressed));
			}
		});
		b_holi.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_mid, R.drawable.button_mid_pressed,
				R.drawable.button_mid_pressed));
		b_holi.setText("最近节日");
		rnav.addView(b_holi, rpnavcat);

		b_prom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				m_Items.clear();
				InitBean initbean = InitBean.getInstance();
				loadMessage(initbean.getTypeItems(), "PROM");
				m_Adapter.notifyDataSetChanged();

				b_holi.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_mid, R.drawable.button_mid_pressed,
						R.drawable.button_mid_pressed));
				b_prom.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_left_pressed, R.drawable.button_left_pressed,
						R.drawable.button_left_pressed));
				b_clas.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_right, R.drawable.button_right_pressed,
						R.drawable.button_right_pressed));
			}
		});		
		// The 精彩推荐 tab starts in its selected look, which matches the initial PROM load near the
		// end of setTheme.
		b_prom.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_left_pressed, R.drawable.button_left_pressed,
				R.drawable.button_left_pressed));
		b_prom.setText("精彩推荐");

		RelativeLayout.LayoutParams rpnavcatleft = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places this tab left of the centred b_holi; b_clas is placed right of it in the same
		// way, so the order is 精彩推荐, 最近节日, 经典分类.
		rpnavcatleft.addRule(RelativeLayout.LEFT_OF, b_holi.getId());
		rpnavcatleft.addRule(RelativeLayout.CENTER_VERTICAL);
		rnav.addView(b_prom, rpnavcatleft);

		b_clas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				m_Items.clear();
				InitBean initbean = InitBean.getInstance();
				loadMessage(initbean.getTypeItems(), "MAIN");
				m_Adapter.notifyDataSetChanged();

				b_holi.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_mid, R.drawable.button_mid_pressed,
						R.drawable.button_mid_pressed));
				b_prom.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_left, R.drawable.button_left_pressed,
						R.drawable.button_left_pressed));
				b_clas.setBackgroundDrawable(m_Selector.setBackground(
						R.drawable.button_right_pressed, R.drawable.button_right_pressed,
						R.drawable.button_right_pressed));
			}
		});		
		b_clas.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_right, R.drawable.button_right_pressed,
				R.drawable.button_right_pressed));
		b_clas.setText("经典分类");

		RelativeLayout.LayoutParams rpnavcatright = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rpnavcatright.addRule(RelativeLayout.RIGHT_OF, b_holi.getId());
		rpnavcatright.addRule(RelativeLayout.CENTER_VERTICAL);
		rnav.addView(b_clas, rpnavcatright);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		m_typeGridView = new GridView(this);
		m_typeGridView.setId(Utils.getSeq());
		// Horizontal padding is 2% of the screen width on each side, truncated to int; a 480 px
		// screen gives 9 px.
		m_typeGridView.setPadding((int) (InitBean.displayWidth * 0.02), 0, (int) (InitBean.displayWidth * 0.02), 0);
		
		m_typeGridView.setNumColumns(4);
		
		m_mainLinearLayout.addView(m_typeGridView, lp);

		InitBean initbean = InitBean.getInstance();

		// The initial content is the PROM set; m_Items is filled before the adapter is created on
		// it, so no notify call is needed here.
		loadMessage(initbean.getTypeItems(), "PROM");

		m_Adapter = new TypeGridAdapter(this, m_Items);
		m_typeGridView.setAdapter(m_Adapter);

		m_typeGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's item at the tapped position is cast to TypeItem; its id, as a
				// string, is passed as the "key" extra together with mode "cat".
				TypeItem titem = (TypeItem) m_Adapter.getItem(position);

				Intent intent = new Intent();

				intent.setClass(view.getContext(), SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "cat");
				mBundle.putString("key", String.valueOf(titem.getId()));
				System.out.println("cat name is " + titem.getName());
				intent.putExtras(mBundle);
				view.getContext().startActivity(intent);
			}
		});

		int version = Utils.getVersion(this);

		System.out.println("  " + version + "  " + initbean.getLastVersion());
	}

	/**
	 * Appends to m_Items every item whose getType() equals catmode exactly, using String.equals,
	 * so case matters. Items keep their order from typeitems. Nothing is cleared here, so callers
	 * clear first. Empty input or no match leaves m_Items as it was.
	 */
	private void loadMessage(ArrayList<TypeItem> typeitems, String catmode) {
		TypeItem item;

		for (int i = 0; i < typeitems.size(); i++) {
			item = typeitems.get(i);

			if (item.getType().equals(catmode))
				m_Items.add(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The list is released here and m_Items is null from then on, so nothing may call
		// loadMessage or use the adapter's data after this point.
		m_Items.clear();
		m_Items = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{	
		// Back presses go to ButtonAction.backPress without calling super, so the default Activity
		// back handling does not run.
		ButtonAction.backPress(this);		
	}
}
