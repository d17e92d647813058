/*
 * Shows one message item passed in the "ThisItem" extra. The item's image names, split on "&",
 * feed a Gallery that fills the imgplace layout. Below the gallery sit a page counter, the message
 * text, its character count and an ActionView, stacked by BELOW rules on ids from Utils.getSeq.
 * onCreate copies the item into fields before setTheme builds every view from them, so the two
 * must run in that order. Flings on the gallery become single DPAD key steps, and ActionView is
 * given m_Handler, whose ViewDetailHandler turns InitBean message codes into toasts.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.ImageViewAdapter;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.ActionView;
import com.brivanix.coolmmsuv.view.ImageTextButton;
import com.brivanix.coolmmsuv.view.Selector;
import com.brivanix.coolmmsuv.view.WebImageButton;

import java.io.File;

/** 查看发送界面. */
public class ViewDetailActivity extends Activity implements ViewSwitcher.ViewFactory {
    /**
     * Created in onCreate and filled in setTheme; the GalleryCustom subclass makes each fling move
     * by exactly one image.
     */
    private GalleryCustom gallery = null;
    private WebImageButton webImage = null;
    /**
     * Image names split from m_imgFileNames on "&"; its length is the total shown in the counter
     * and the modulus applied to selected positions.
     */
    String[] m_imgNameArray = null;
    private String m_localpath;
    private String m_remotepath;
    private String m_Content;
    private KeyWordItem m_item = null;
    private int m_id;
    private String m_imgFileNames;
    private Handler m_Handler = new ViewDetailHandler();
    private Context m_Context = this;
    private TextView m_tvTitle;
    private ImageTextButton m_ibSend, m_ibFav, m_ibSendSms;
    /**
     * Local path of the first image name, set in setTheme only when that name is longer than 3
     * characters; otherwise it stays null.
     */
    private File file = null;
    private Selector m_Selector;
    private PopProgressWindow m_popProgress;
    private ActionView m_ActionView;
    private TextView m_picTips;
    /**
     * Zero-based index of the selected image; the counter shows it plus one, so index 0 of 3 names
     * reads (1/3).
     */
    private int m_currentposition = 0;
    
    int imageIDs[] = {
            R.drawable.button_add, 
            R.drawable.button_add_focused, 
            R.drawable.button_back_focusedold,
            R.drawable.button_back_pressedold, 
            R.drawable.button_backold, 
            R.drawable.button_send, 
            R.drawable.button_send_focused, 
            R.drawable.button_send_pressed
        };
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linear_detail);
        m_popProgress = new PopProgressWindow(this);
        m_Selector = new Selector(this);
        webImage = new WebImageButton(this);
        gallery = new GalleryCustom(this);

        // The caller must put a KeyWordItem under "ThisItem"; VouchActivity does so when a row is
        // tapped. Its text, id and image names are copied to fields here.
        m_item = (KeyWordItem) getIntent().getSerializableExtra("ThisItem");
        m_Content = m_item.getSmsContent();
        m_id = m_item.getId();
        m_imgFileNames = m_item.getImgFileNames();
       
        // Must run after the fields above are set, since it splits m_imgFileNames and measures
        // m_Content.
        setTheme();
    }
    
    // 设置主题
    private void setTheme() {
        m_tvTitle = (TextView) findViewById(R.id.tvTitle);
        m_tvTitle.setText("免费彩信查看");
        // 1.顶部标题栏
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
        
        // The back button is added to top_panel, vertically centred, and its clicks go to
        // ButtonAction's back listener.
        ImageButton ib_Back = new ImageButton(this);
        ib_Back.setId(Utils.getSeq());
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
                R.drawable.button_back_pressed, R.drawable.button_back_focused));
        ib_Back.setPadding(10, 0, 0, 0);
        
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(ib_Back, rlp);
        
        // 2.画轴
        // 获取所有图片文件名
        m_imgNameArray = m_imgFileNames.split("&");
     // 创建画轴
        String filename;
        
        // split drops trailing empty entries, so "a.jpg&b.jpg&" gives two names, and names of 3
        // characters or fewer are skipped here. For every other name the remote path is a fixed
        // prefix plus the name, and the local file is the name from Utils.getFileName inside
        // InitBean's data directory.
        for(int position=0;position<m_imgNameArray.length;position++){
            System.out.println("position="+position);
            filename = m_imgNameArray[position];
            System.out.println("filename="+filename);
            if (filename.length() > 3) {
                String remotePath = "http://gd.10086.cn/kx/" + filename;
                filename = Utils.getFileName(filename);
                InitBean initbean = InitBean.getInstance();
                String path = initbean.getDataDir() + File.separator + filename;
                File file = new File(path);
                System.out.println("remotePath="+remotePath+"+++file"+file);
                WebImageButton webImage = new WebImageButton(this);
                webImage.setImageResource(R.drawable.sms_loading);
                webImage.setImageUrl(remotePath,file);
            }else{
                System.out.println("fuck="+filename);
            }
          }
        
        // 画轴的宽度和高度 - 待优化
        int gridheight = InitBean.picHeight + 25;
        if (InitBean.displayHeight * 0.55 > gridheight * 2) {
            gridheight = gridheight * 2;
        } else {
            gridheight = (int) (InitBean.displayHeight * 0.55);
        }
        int setNumColumns = InitBean.displayWidth / (InitBean.picHeight + 10);
        
        gallery.setId(Utils.getSeq());
        // The adapter gets the whole array, including any short names the loop above skipped.
        gallery.setAdapter(new ImageViewAdapter(this,m_imgNameArray));
        
        gallery.setUnselectedAlpha(1.0f);
        // Spacing is half the width left over beside a picture 0.4 display heights tall at the
        // picWidth:picHeight ratio; for a 480x800 display with 100x100 pictures that is (480 -
        // 320) / 2 = 80 pixels.
        gallery.setSpacing((int) ((InitBean.displayWidth
                - (InitBean.displayHeight * 0.4 * InitBean.picWidth / InitBean.picHeight)) / 2.0));
        
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The modulus folds any adapter position into 0..length-1; with 3 names, position
                // 7 gives index 1 and the counter reads (2/3). m_picTips is assigned further down
                // in setTheme, before the gallery reports any selection.
                int i = position % m_imgNameArray.length;
                m_currentposition = i;
                m_picTips.setText("<<    可左右翻动图片("+ (m_currentposition+1) + "/" + m_imgNameArray.length + ")    >>");
            }
            
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        // With callbacks off during a fling, onItemSelected fires only for the item the gallery
        // settles on, so the counter updates once per move.
        gallery.setCallbackDuringFling(false);
        gallery.setFadingEdgeLength(0);
        // 3.内容
        
        RelativeLayout ir = (RelativeLayout) findViewById(R.id.imgplace);
        
        ir.setBackgroundResource(R.drawable.content);
        RelativeLayout.LayoutParams irw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        irw.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        // The gallery fills imgplace, and every later view hangs below it through a chain of BELOW
        // rules.
        ir.addView(gallery, irw);
       

        
        // 3.1 设置图片文件名
        filename = m_imgNameArray[0];
        System.out.println("filename="+filename);
        // Only the first name is resolved into the file field, by the same prefix and
        // data-directory rule as the loop above.
        if (filename.length() > 3) {
            String remotePath = "http://gd.10086.cn/kx/" + filename;
            filename = Utils.getFileName(filename);
            InitBean initbean = InitBean.getInstance();
            String path = initbean.getDataDir() + File.separator + filename;
            file = new File(path);
            System.out.println("remotePath="+remotePath+"+++file"+file);
        }else{
            System.out.println("fuck="+filename);
        }
        
        // 3.2 内容提示
        m_picTips = new TextView(this);
        // Each view gets an id from Utils.getSeq before a BELOW rule reads it with getId; without
        // one, getId returns View.NO_ID and the rule anchors to nothing.
        m_picTips.setId(Utils.getSeq());
        m_picTips.setTextColor(0xffaaaaaa);
        m_picTips.setLineSpacing(1.0f, 1.2f);
        m_picTips.setTextSize(16);
        // Built while m_currentposition is still 0, so with three names it first reads (1/3);
        // onItemSelected rewrites it on each selection.
        m_picTips.setText("<<    可左右翻动图片("+ (m_currentposition+1) + "/" + m_imgNameArray.length + ")    >>");
        
        
        RelativeLayout.LayoutParams irw1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        irw1.addRule(RelativeLayout.BELOW, gallery.getId());
        irw1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ir.addView(m_picTips, irw1);
        
        // 3.3 短信内容
        System.out.println("?m_Content?="+m_Content);
        TextView Content = new TextView(this);
        Content.setId(Utils.getSeq());
        Content.setTextColor(0xff000000);
        Content.setLineSpacing(1.0f, 1.2f);
        Content.setText(m_Content);
        Content.setTextSize(17);
        
        
        RelativeLayout.LayoutParams irw2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The message text sits under the counter with no CENTER_HORIZONTAL rule, so it starts at
        // the left edge while its neighbours are centred.
        irw2.addRule(RelativeLayout.BELOW, m_picTips.getId());
        
        ir.addView(Content, irw2);
        
        // 3.4 短信内容字数
        TextView m_tips = new TextView(this);
        m_tips.setId(Utils.getSeq());
        // length() counts UTF-16 chars, so a 70-character Chinese message shows [共70字].
        m_tips.setText("[共" + m_Content.length() + "字]");
        m_tips.setTextColor(0xffaaaaaa);
        m_tips.setLineSpacing(1.0f, 1.2f);
        m_tips.setTextSize(16);
        
        RelativeLayout.LayoutParams irw3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        irw3.addRule(RelativeLayout.BELOW, Content.getId());
        irw3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ir.addView(m_tips, irw3);
        
        
        // 4.底部选择界面
        m_ActionView = new ActionView(this, m_Handler, m_item);
        m_ActionView.setId(Utils.getSeq());
        
        RelativeLayout.LayoutParams irw4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        irw4.addRule(RelativeLayout.BELOW, m_tips.getId());
        irw4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ir.addView(m_ActionView, irw4);
    }
    
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * handles messages on the main looper and may touch views directly.
     */
    class ViewDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only ADD_FAV_OK and DEL_FAV_OK give a success toast. INIT_NET_OK, BEGIN_OK, QUERY_OK
            // and PARSE_JSON_OK are silent. Every failure code and any unlisted code show the same
            // failure text.
            switch (msg.what) {
            case InitBean.INIT_NET_OK: // ok网络请求完成
                break;
            case InitBean.BEGIN_OK: // 开始网络请求
                break;
            case InitBean.QUERY_OK: // ok查询数据完成
                break;
            case InitBean.PARSE_JSON_OK: // ok数据包解析完成
                break;
            case InitBean.ADD_FAV_OK: // ok添加收藏完成
                Utils.showMsg(m_Context, "已经添加到收藏夹");
                m_ActionView.setAction(m_item);
                break;
            case InitBean.INIT_NET_ERROR: // ok网络请求失败
                Utils.showMsg(m_Context, "网络请求失败");
               break;
            case InitBean.RESULT_ERROR: // ok数据包返回失败信息
                Utils.showMsg(m_Context, "网络请求失败");
                break;
            case InitBean.PARSE_JSON_ERROR: // ok数据包解析失败
                Utils.showMsg(m_Context, "网络请求失败");
                break;
            case InitBean.DEL_FAV_OK: // ok删除收藏完成
                Utils.showMsg(m_Context, "已从收藏夹删除");
                m_ActionView.setAction(m_item);
                break;
            default:
                Utils.showMsg(m_Context, "网络请求失败");
            }
            }
    }
    
    /**
     * A Gallery whose fling moves exactly one item instead of scrolling by velocity.
     */
    public class GalleryCustom extends Gallery {
        public GalleryCustom(Context context) {
            super(context);
        }
        
        public GalleryCustom(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public GalleryCustom(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int kEvent;
            // Ending to the right of the start counts as scrolling left here, so a swipe to the
            // right sends DPAD_LEFT and shows the previous image. super.onFling is never called,
            // so velocity has no effect.
            if (isScrollingLeft(e1, e2)) { // Check if scrolling left
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else {
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT; // Otherwise scrolling right
            }
            onKeyDown(kEvent, null);
            return true;
        }
        
        private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
            // Compares only x positions; a start at 100 and an end at 250 returns true.
            return e2.getX() > e1.getX();
        }
    }
    
    @Override
    public View makeView() {
        return null;
    }
}
