package app.config;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Only acts on API 35 and up. On older devices it enables nothing and sets no insets listener, so
 * the view keeps its own padding.
 */
public abstract class EdgeToEdgeHelper {

    public static void applyEdgeToEdge(ComponentActivity activity, int rootViewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(activity);
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(true);
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(rootViewId),
                    (view, windowInsets) -> applyInsetsPadding(view, windowInsets));
        }
    }

    // Pads the view by the insets, with extra space at the bottom.
    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Bottom padding is the bottom inset plus EXTRA_BOTTOM_PADDING pixels. For example, an
        // inset of 48 gives 54, so changing EXTRA_BOTTOM_PADDING changes this gap as well.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom + FinanceConstants.EXTRA_BOTTOM_PADDING);
        return windowInsets;
    }
}
