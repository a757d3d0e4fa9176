package com.lorrilix.yourstock.rss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import app.ads.BannerManager;
import app.config.EdgeToEdgeHelper;
import app.config.ExchangeMap;
import app.config.FinanceConstants;
import app.news.NewStockNewsLoader;
import app.news.NewsLoader;
import app.news.StockNewsLoader;

/**
 * News of the world (extra from = 1) or of one stock: RSS for the world and for Taiwan stocks,
 * JSON for any other stock. A tap opens the item's page.
 */
public class StockNewsActivity extends AppCompatActivity {
    private BannerManager adManager;
    private NewsLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_news);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.stock_news_root);
        Bundle b = getIntent().getExtras();
        String number = b.getString("stockNumber"), type = b.getString("stockType"), url;
        ((TextView) findViewById(R.id.txtNewsTitle)).setText(b.getString("stockName"));
        ListView list = findViewById(R.id.lvNews);
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what != 1)
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return true;
        });
        if (b.getInt("from") == 1) {
            loader = new NewStockNewsLoader(list, this, handler, FinanceConstants.DEFAULT_MODE);
            url = FinanceConstants.WORLD_NEWS_URL;
        } else if ("TPE".equals(type) || "TWO".equals(type)) {
            loader = new StockNewsLoader(list, this, handler, FinanceConstants.DEFAULT_MODE);
            url = FinanceConstants.TW_NEWS_URL + number.split("\\.")[0];
        } else {
            loader = new NewsLoader(list, this, handler, FinanceConstants.DEFAULT_MODE);
            url = FinanceConstants.STOCK_NEWS_URL
                    + (number.contains(".") ? number : number + ExchangeMap.getYahooSuffix(type));
        }
        // A String[] reaches doInBackground, which casts its parameters to String[].
        loader.execute(new String[]{url});
        list.setOnItemClickListener((parent, view, position, id) ->
                openUrl(loader.getLink(position), loader.getSource(position)));
        if (FinanceConstants.ENABLE_ADS) {
            adManager = new BannerManager(this);
            adManager.showBanner();
        }
    }

    private void openUrl(String url, String company) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        if (FinanceConstants.USE_IN_APP_BROWSER) {
            intent = new Intent(this, WebViewActivity.class).putExtra("url", url)
                    .putExtra("company", company).putExtra("enableAdmob", false)
                    .putExtra("isJavaScript", true).putExtra("buttonLayoutVisibility", true);
        } else {
            // Only browser apps are offered for the link.
            intent.setSelector(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.fromParts("http", "", null)));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) adManager.onResume();
    }

    @Override
    protected void onPause() {
        if (adManager != null) adManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) adManager.onDestroy();
        super.onDestroy();
    }
}
