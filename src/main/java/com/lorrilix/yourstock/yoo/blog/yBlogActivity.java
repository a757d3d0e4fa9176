/*
 * Shows a themed list of titles from a string array and opens the matching address when a row is
 * tapped, with an optional banner ad. onCreate loads two parallel arrays, titles and urls, applies
 * the stored theme to the views, builds the rows from the titles and wires the click handler,
 * which reads the same position from both arrays. openUrl then either starts the in-app web view
 * activity with the address in its extras or hands the address to an external browser. When ads
 * are on, the banner manager is passed the pause, resume and destroy events.
 */
package com.lorrilix.yourstock.yoo.blog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.yoo.R;
import com.lorrilix.yourstock.yoo.webview.yWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ads.BannerManager;
import adapters.StockListAdapter;
import app.config.EdgeToEdgeHelper;
import common.AppConstants;
import common.AppSettings;

public class yBlogActivity extends AppCompatActivity {
    private List blogItems;
    private StockListAdapter blogAdapter;
    private ListView blogList;
    private AppSettings settings;
    private String[] titles;
    private String[] urls;
    private int theme;
    private boolean initialized = false;
    // Ads
    private BannerManager adManager;
    private boolean adsEnabled = AppConstants.ADS_ENABLED_DEFAULT;
    
    /**
     * A compile-time constant picks the in-app web view or an external browser. company is sent
     * only to the web view, which is always asked for JavaScript and the button bar and never for
     * ads.
     */
    private void openUrl(String url, String company) {
        if (AppConstants.USE_INTERNAL_WEBVIEW) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(this, yWebViewActivity.class);
            startActivity(intent);
        } else {
            try {
                Intent appIntent = new Intent();
                appIntent.setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));
                Intent finalIntent = new Intent().setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                // The selector makes the system choose a target as if this were a plain browsable
                // http link, so the choice is limited to browser apps while the started intent
                // still carries the real address.
                finalIntent.setSelector(appIntent);
                startActivity(finalIntent);
            } catch (Exception e) {
                // Handle error silently
            }
        }
    }

    /**
     * Each title becomes a one-entry map under "tvBlog", which the adapter binds to the tvBlog
     * view of its row, so row i matches titles[i] and urls[i].
     */
    private void populateList() {
        int size = titles.length;
        blogItems = new ArrayList();
        for (int i = 0; i < size; i++) {
            HashMap map = new HashMap();
            map.put("tvBlog", titles[i]);
            blogItems.add(map);
        }
        blogAdapter = new StockListAdapter(this, blogItems, R.layout.list_row_blog,
                new String[] { "tvBlog" }, new int[] { R.id.tvBlog }, theme);
        blogList.setAdapter(blogAdapter);
    }

    private void setupItemClick() {
        blogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
                // urls needs at least as many entries as titles, because the tapped position
                // indexes both arrays.
                openUrl(urls[position], titles[position]);
            }
        });
    }
    
    /**
     * Any theme other than THEME_LIGHT gets the dark branch. blogList must already be assigned, so
     * this runs after its findViewById in onCreate.
     */
    public void applyTheme(int theme) {
        LinearLayout rootLayout = findViewById(R.id.blog_list_root_layout);
        TextView titleText = findViewById(R.id.tvTitle);
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.blog_divider);
        if (theme == AppConstants.THEME_LIGHT) {
            rootLayout.setBackgroundColor(Color.WHITE);
            titleText.setBackgroundColor(Color.rgb(0x1e, 0x90, 0xff));
            titleText.setTextColor(Color.WHITE);
            blogList.setSelector(R.drawable.blog_list_selector);
            blogList.setDivider(new ColorDrawable(Color.parseColor("#FFFFCC00")));
            blogList.setDividerHeight(dividerHeight);
        } else {
            rootLayout.setBackgroundResource(R.color.main_bg);
            titleText.setBackgroundResource(R.color.blog_title_bg);
            titleText.setTextColor(Color.WHITE);
            blogList.setSelector(R.drawable.blog_item_bg);
            blogList.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
            blogList.setDividerHeight(dividerHeight);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation to the caller before the default back handling finishes the
        // activity.
        setResult(AppConstants.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_list_layout);
        // 设置 edge-to-edge
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.blog_list_root_layout);
        initialized = false;
        settings = new AppSettings(this);
        theme = settings.getTheme();
        // blogList is looked up before applyTheme and populateList because both use it.
        blogList = findViewById(R.id.blog_list);
        titles = getResources().getStringArray(R.array.blog_site );
        urls = getResources().getStringArray(R.array.blog_url);
        applyTheme(theme);
        populateList();
        setupItemClick();
        // Initialize ads if enabled
        if (adsEnabled) {
            adManager = new BannerManager(this);
            adManager.showBanner();
        }
    }
    
    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes.
        if (adsEnabled && adManager != null) {
            adManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled && adManager != null) {
            adManager.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Clean up ads
        if (adsEnabled && adManager != null) {
            adManager.onDestroy();
        }
        
        super.onDestroy();
        
        // blogItems is null here only if onCreate never reached populateList.
        if (blogItems != null) {
            blogItems.clear();
        }
    }
}
