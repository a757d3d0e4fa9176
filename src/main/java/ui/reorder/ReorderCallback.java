package ui.reorder;

import config.AppConstants;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.yoo.R;
import com.lorrilix.yourstock.yoo.edit.EditStockAdapter;

/**
 * Drag-to-reorder callback for EditStockAdapter rows. mode selects light or dark colors for the
 * drag highlight and for restoring the row.
 */
public class ReorderCallback extends ItemTouchHelper.Callback
{
    private EditStockAdapter mover;
    private int mode;

    public ReorderCallback(EditStockAdapter mover, int mode)
    {
        this.mover = mover;
        this.mode = mode;
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder currentView,
                     RecyclerView.ViewHolder targetView)
    {
        // Holders whose m() values differ are refused, so moveItem never receives that pair.
        if(currentView.m() != targetView.m())
            return false;

        // true is returned only after moveItem has run on the adapter.
        mover.moveItem(currentView.k(), targetView.k());
        return true;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        return ItemTouchHelper.Callback.t(3, 0);
    }

    @Override
    public boolean r()
    {
        return true;
    }

    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        super.A(viewHolder, actionState);

        // Highlight the item while it is being dragged
        if(actionState == 2 && viewHolder != null)
        {
            TextView titleView = viewHolder.a.findViewById(R.id.textview_stock_title);
            if(mode == AppConstants.THEME_LIGHT)
            {
                viewHolder.a.setBackgroundColor(0xA593E9FF);
                titleView.setTextColor(0xFF474747);
            }
            else
            {
                titleView.setTextColor(0xFFFFFFFF);
                viewHolder.a.setBackgroundColor(0x8504B4AE);
            }

            // The divider and icon changes made here are undone in c(), so keep both places in
            // step.
            viewHolder.a.findViewById(R.id.view_stock_divider).setVisibility(View.GONE);
            ((ImageView)viewHolder.a.findViewById(R.id.imageview_stock_icon)).setImageResource(R.drawable.pencil_light);
        }
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int i)
    {

    }

    /**
     * Does not check the adapter for null; the caller checks before posting.
     */
    private static void refreshAdapter(RecyclerView recyclerView)
    {
        recyclerView.getAdapter().i();
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.c(recyclerView, viewHolder);

        // Replaces the drag color set in A() with the themed background resource.
        if(mode == AppConstants.THEME_LIGHT)
            viewHolder.a.setBackgroundResource(R.color.edit_stock_item_background_light);
        else
            viewHolder.a.setBackgroundResource(R.color.edit_stock_item_background);

        // The title color is one fixed value for both themes, unlike the themed drag highlight.
        viewHolder.a.findViewById(R.id.view_stock_divider).setVisibility(View.VISIBLE);
        ((TextView)viewHolder.a.findViewById(R.id.textview_stock_title)).setTextColor(0xFFBD33A4);
        ((ImageView)viewHolder.a.findViewById(R.id.imageview_stock_icon)).setImageResource(R.drawable.pencil_dark);

        // Defer the refresh while the RecyclerView is still computing its layout
        if(recyclerView.getAdapter() != null)
        {
            if(recyclerView.C0())
                recyclerView.post(() -> refreshAdapter(recyclerView));
            else
                recyclerView.getAdapter().i();
        }
    }

    @Override
    public boolean q()
    {
        return false;
    }
}
