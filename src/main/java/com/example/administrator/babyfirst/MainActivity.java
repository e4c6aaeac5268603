/*
 * MainActivity is a four-tab screen: a NoScrollViewPager holds one fragment per tab, and four
 * LTHTextView buttons along the bottom select the pages. A button click goes through onClick,
 * which sets the status bar mode and then calls switchTab. switchTab moves the pager and repaints
 * every button's icon and text colour so that only the chosen tab is highlighted. A tap on the
 * home button while the home page is already showing does not switch tabs; it is passed to an
 * IHomeTabClickListener registered through setListener. onResume reads an "id" extra from the
 * launching intent so the screen can be opened directly on the help tab.
 */
package com.example.administrator.babyfirst;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.administrator.babyfirst.common.BaseTabActivity;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.customview.NoScrollViewPager;
import com.example.administrator.babyfirst.fragment.HelpFragment;
import com.example.administrator.babyfirst.fragment.HomeNewFragment;
import com.example.administrator.babyfirst.fragment.UserFragment;
import com.example.administrator.babyfirst.fragment.WebFragment;
import com.example.administrator.babyfirst.fragment.adapter.PagerAdapter;
import com.example.administrator.babyfirst.statusbarutil.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseTabActivity implements View.OnClickListener{

    public static final String TAB="tab";
    public static final String MY_DATE="myDate";
    /**
     * The TAB_ values are pager page indices, so they must stay in step with the order the
     * fragments are added in initView: home 0, web 1, help 2, mine 3.
     */
    public static final int TAB_HOME=0;
    public static final int TAB_WEB=1;
    public static final int TAB_HELP = 2;
    public static final int TAB_MINE=3;
    private LTHTextView lth_home;
    private LTHTextView lth_help;
    private LTHTextView lth_mine;
    private LTHTextView lth_web;
    private PagerAdapter mPagerAdapter;
    private NoScrollViewPager mPager;
    /**
     * camBlue and gray are resolved once in initView and read by switchTab for the highlighted and
     * plain text colours, so switchTab must not run before initView.
     */
    private int camBlue;
    private int gray;
    /**
     * This stays null until setListener is called; onClick checks for null before using it.
     */
    public IHomeTabClickListener listener;
    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

        lth_home = (LTHTextView) findViewById(R.id.lth_home);
        lth_web = (LTHTextView) findViewById(R.id.lth_web);
        lth_help = (LTHTextView) findViewById(R.id.lth_help);
        lth_mine = (LTHTextView) findViewById(R.id.lth_mine);

        mPager= (NoScrollViewPager) findViewById(R.id.pager);

        camBlue=ContextCompat.getColor(this, R.color.text_cam_blue);
        gray=ContextCompat.getColor(this, R.color.cam_gray);

        // The list order decides which fragment each TAB_ index shows, so reordering these adds
        // silently remaps every tab.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new HomeNewFragment());
        fragments.add(new WebFragment());
        fragments.add(new HelpFragment());
        fragments.add(new UserFragment());
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setFragments(fragments);
        mPager.setAdapter(mPagerAdapter);
        // With four pages, any limit of three or more keeps every fragment attached, so switching
        // tabs does not rebuild a page's view.
        mPager.setOffscreenPageLimit(4);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {


        lth_home.setOnClickListener(this);
        lth_web.setOnClickListener(this);
        lth_help.setOnClickListener(this);
        lth_mine.setOnClickListener(this);

    }

    /**
     * The home tab turns immersive status bar mode off and the other three turn it on, and this
     * happens on every tap, even when the tapped tab is already showing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lth_home:
                StatusBarUtil.setImmersiveStatusBar(this,false);
                // If the pager is already on page 0, a home tap goes to the listener instead of
                // switchTab. For example, with page 0 showing and no listener set, the tap does
                // nothing beyond the status bar call.
                if (mPager.getCurrentItem()==TAB_HOME){
                    if (listener!=null)
                        listener.onHomeTabClick();
                }
                else
                    switchTab(TAB_HOME);
                break;


            case R.id.lth_web:
                StatusBarUtil.setImmersiveStatusBar(this,true);
                switchTab(TAB_WEB);
                break;

            case R.id.lth_help:
                StatusBarUtil.setImmersiveStatusBar(this,true);
                switchTab(TAB_HELP);
                break;

            case R.id.lth_mine:
                StatusBarUtil.setImmersiveStatusBar(this,true);
                switchTab(TAB_MINE);
                break;
        }

    }

    /**
     * Each case sets the pager page, then rewrites all four icons and all four text colours, so no
     * earlier highlight can remain. A type outside 0 to 3 matches no case and changes nothing. A
     * new tab needs its own case here, and every existing case must also reset that tab's icon and
     * colour.
     */
    private void switchTab(int type) {

        switch (type) {
            case TAB_HOME:
                mPager.setCurrentItem(TAB_HOME);
                lth_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_home_azury), null, null);
                lth_web.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_web_gray), null, null);
                lth_help.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_help_gray), null, null);
                lth_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_user_gray), null, null);
                lth_home.setTextColor(camBlue);
                lth_web.setTextColor(gray);
                lth_help.setTextColor(gray);
                lth_mine.setTextColor(gray);
                break;

            case TAB_WEB:
                mPager.setCurrentItem(TAB_WEB);
                lth_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_hoem_gray), null, null);
                lth_web.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_web_azury), null, null);
                lth_help.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_help_gray), null, null);
                lth_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_user_gray), null, null);
                lth_home.setTextColor(gray);
                lth_web.setTextColor(camBlue);
                lth_help.setTextColor(gray);
                lth_mine.setTextColor(gray);
                break;
            case TAB_HELP:
                mPager.setCurrentItem(TAB_HELP);
                lth_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_hoem_gray), null, null);
                lth_web.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_web_gray), null, null);
                lth_help.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_help_azury), null, null);
                lth_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_user_gray), null, null);
                lth_home.setTextColor(gray);
                lth_web.setTextColor(gray);
                lth_help.setTextColor(camBlue);
                lth_mine.setTextColor(gray);
                break;
            case TAB_MINE:
                mPager.setCurrentItem(TAB_MINE);
                lth_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_hoem_gray), null, null);
                lth_web.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_web_gray), null, null);
                lth_help.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_help_gray), null, null);
                lth_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.mipmap.icon_user_azury), null, null);
                lth_home.setTextColor(gray);
                lth_web.setTextColor(gray);
                lth_help.setTextColor(gray);
                lth_mine.setTextColor(camBlue);
                break;
        }
    }
    /**
     * The callback receives repeated taps on the home tab, that is, taps made while page 0 is
     * already selected.
     */
    public interface IHomeTabClickListener{
        public void onHomeTabClick();
    }

    /**
     * A second call replaces the earlier listener, because only one is held.
     */
    public void setListener(IHomeTabClickListener listener){
        this.listener=listener;
    }


    @Override
    protected void onResume() {
        // Started with extra "id" == 2: show the help page
        int id = getIntent().getIntExtra("id",0);
        // The extra is removed once read, so a later return to this screen
        // keeps the tab the user chose.
        if (id == TAB_HELP){
            getIntent().removeExtra("id");
            // Unlike the click path, this does not call StatusBarUtil, so the status bar keeps
            // whatever mode it already had.
            switchTab(TAB_HELP);
            Intent i = new Intent();
            i.setClass(getApplicationContext(),HelpFragment.class);
            i.putExtra("id",TAB_HELP);
        }

        // The tab switch runs before super.onResume, so the help page is already selected when the
        // base class's resume handling runs.
        super.onResume();
    }
}
