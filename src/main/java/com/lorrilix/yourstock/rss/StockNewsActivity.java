/*
 * Chooses one of three news loaders from the intent extras, builds the URL that loader needs, and
 * starts it. A tapped item opens its link in WebViewActivity. The handler reacts only to failures.
 * The loader is kept so the click listener can ask it for an item's link and source by position.
 */
package com.lorrilix.yourstock.rss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_news);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.stock_news_root);
        Bundle b = getIntent().getExtras();
        // number and type are read without checks, so the two stock branches need stockNumber.
        String number = b.getString("stockNumber"), type = b.getString("stockType"), url;
        ((TextView) findViewById(R.id.txtNewsTitle)).setText(b.getString("stockName"));
        ListView list = findViewById(R.id.lvNews);
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what != 1)
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return true;
        });
        NewsLoader loader;
        // from == 1 is checked first and wins over any stock type.
        if (b.getInt("from") == 1) {
            loader = new NewStockNewsLoader(list, this, handler, FinanceConstants.DEFAULT_MODE);
            url = FinanceConstants.WORLD_NEWS_URL;
        } else if ("TPE".equals(type) || "TWO".equals(type)) {
            loader = new StockNewsLoader(list, this, handler, FinanceConstants.DEFAULT_MODE);
            // Only the part before the first dot is used, so "2330.TW" becomes "2330".
            url = FinanceConstants.TW_NEWS_URL + number.split("\\.")[0];
        } else {
            loader = new NewsLoader(list, this, handler, FinanceConstants.DEFAULT_MODE);
            // A number that already has a dot is used as it is; otherwise the suffix for its
            // exchange type is appended.
            url = FinanceConstants.STOCK_NEWS_URL
                    + (number.contains(".") ? number : number + ExchangeMap.getYahooSuffix(type));
        }
        // A String[] reaches doInBackground, which casts its parameters to String[].
        loader.execute(new String[]{url});
        // The page opens with JavaScript and the button layout turned on.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, WebViewActivity.class).putExtra("url", loader.getLink(position))
                        .putExtra("company", loader.getSource(position))
                        .putExtra("isJavaScript", true).putExtra("buttonLayoutVisibility", true)));
    }
}
