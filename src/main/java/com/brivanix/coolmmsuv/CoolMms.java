/*
 * Shows the app's main screen as a tab host with five tabs, each running its own activity, and
 * switches tabs from a radio group rather than the tab indicators. onCreate fills m_TabsInfo
 * through initTabInfo, turns each entry into a tab with buildTabSpec, then maps each radio button
 * to a fixed list index whose tag selects the tab. The order of entries in initTabInfo therefore
 * has to match the indexes used in the checked-change listener.
 */
package com.brivanix.coolmmsuv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.brivanix.coolmmsuv.bean.TabInfo;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import net.solradex.analytics.android.LogAgent;

/**
 * 汇酷主窗体类
 * 
 * @category 主窗体Activity
 * 
 */
public class CoolMms extends TabActivity {
	private LogAgent mAgent;

	private TabHost mTabHost;
	private RadioGroup mainTab;
	private ArrayList<TabInfo> m_TabsInfo = null;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 检测是否有新版本更新
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);

		// 绑定XML
		setContentView(R.layout.main);

		// 加载各个窗体类
		mainTab = (RadioGroup) findViewById(R.id.main_tab);

		mTabHost = getTabHost();

		// Must run before the loop and the listener, which both read m_TabsInfo.
		initTabInfo();
		for (int i = 0; i < m_TabsInfo.size(); i++) {
			TabInfo tabinfo = m_TabsInfo.get(i);
			mTabHost.addTab(buildTabSpec(tabinfo.getTag(), tabinfo.getName(),
					tabinfo.getDefaultIcon(), tabinfo.getIntent()));
		}

		// 切换选项卡
		mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Attached before the default check below, so checking rb_Vouch already switches to
			// the first tab through this listener.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio id maps to one list position, so rb_match selects the entry at index
				// 1, whose tag is "1".
				switch (checkedId) {
				case R.id.rb_Vouch:
					mTabHost.setCurrentTabByTag(m_TabsInfo.get(0).getTag());
					break;
				case R.id.rb_match:
					mTabHost.setCurrentTabByTag(m_TabsInfo.get(1).getTag());
					break;
				case R.id.rb_Market:
					mTabHost.setCurrentTabByTag(m_TabsInfo.get(2).getTag());
					break;
				case R.id.rb_Search:
					mTabHost.setCurrentTabByTag(m_TabsInfo.get(3).getTag());
					break;
				case R.id.rb_more:
					mTabHost.setCurrentTabByTag(m_TabsInfo.get(4).getTag());
					break;
				default:
					break;
				}
			}
		});

		// 默认选择
		((RadioButton) findViewById(R.id.rb_Vouch)).setChecked(true);

		// The agent gets onResume once here at creation and onPause only in onDestroy, so it spans
		// the whole activity lifetime.
		mAgent = new LogAgent(this);
		mAgent.onResume();
	}

	/**
	 * {@inheritDoc} 重载恢复操作过程
	 * 
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * {@inheritDoc} 重载暂停操作过程
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAgent.onPause();
		super.onDestroy();
	}

	/**
	 * 窗体构建TAB选项头
	 * 
	 * @param tag
	 *            标识
	 * @param label
	 *            显示标签
	 * @param resIcon
	 *            显示图片ID
	 * @param content
	 *            Activity的Intent
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String label, int resIcon,
			Intent content) {
		// The indicator shows the label with the drawable loaded from resIcon, and the intent's
		// activity becomes the tab content.
		return mTabHost.newTabSpec(tag)
				.setIndicator(label, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 初始化TAB选项项目
	 */
	private void initTabInfo() {
		// Entries are added in tab order, and each tag is its own index as a string.
		m_TabsInfo = new ArrayList<TabInfo>();
		// 推荐
		m_TabsInfo.add(new TabInfo("0", getResources().getString(R.string.vouch),
				new Intent(this, VouchActivity.class), R.drawable.newest));

		// 热门
		m_TabsInfo.add(new TabInfo("1", getResources().getString(R.string.hotmms),
				new Intent(this, HotListActivity.class), R.drawable.ranking));

		// 市场
		m_TabsInfo.add(new TabInfo("2", getResources().getString(R.string.market),
				new Intent(this, MarketActivity.class), R.drawable.market));

		// 搜索
		m_TabsInfo.add(new TabInfo("3", getResources().getString(R.string.search),
				new Intent(this, SearchActivity.class), R.drawable.search));

		// 更多
		m_TabsInfo.add(new TabInfo("4", getResources().getString(R.string.more),
				new Intent(this, MoreActivity.class), R.drawable.more));
	}
}
