/*
 * Lets the user reorder items of an EditStockAdapter list by long-pressing and dragging them up or
 * down; swiping is turned off. ItemTouchHelper calls onMove() as the dragged row passes others,
 * and each accepted move is forwarded to the adapter's moveItem() with the two adapter positions.
 * onSelectedChanged() restyles the row when a drag starts. clearView() restores the row when the
 * drag ends and then refreshes the whole adapter. mode picks light or dark colors in both.
 */
package ui.reorder;

import common.AppConstants;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.yoo.R;
import com.lorrilix.yourstock.yoo.edit.EditStockAdapter;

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
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target)
    {
        // Holders whose getItemViewType() values differ are refused, so moveItem never receives
        // that pair.
        if(viewHolder.getItemViewType() != target.getItemViewType())
            return false;

        // Returning true tells ItemTouchHelper the move was done, so it keeps tracking the drag
        // from the target's position.
        mover.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Drag flags allow up and down only; the swipe flags are 0, so onSwiped() is never
        // triggered.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        super.onSelectedChanged(viewHolder, actionState);

        // Highlight the item while it is being dragged
        if(actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null)
        {
            // viewHolder is null when nothing is selected, which is why the check above guards it;
            // the lookup expects the row layout to contain textview_stock_title.
            TextView titleView = viewHolder.itemView.findViewById(R.id.textview_stock_title);
            if(mode == AppConstants.THEME_LIGHT)
            {
                viewHolder.itemView.setBackgroundColor(0xA593E9FF);
                titleView.setTextColor(0xFF474747);
            }
            else
            {
                titleView.setTextColor(Color.WHITE);
                viewHolder.itemView.setBackgroundColor(0x8504B4AE);
            }

            // The divider and icon changes made here are undone in clearView(), so keep both places in
            // step.
            viewHolder.itemView.findViewById(R.id.view_stock_divider).setVisibility(View.GONE);
            ((ImageView)viewHolder.itemView.findViewById(R.id.imageview_stock_icon)).setImageResource(R.drawable.pencil_light);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {

    }

    /**
     * Used from the runnable posted in clearView(), so the adapter is refreshed after the current
     * layout pass.
     */
    private static void refreshAdapter(RecyclerView recyclerView)
    {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);

        // Replaces the drag color set in onSelectedChanged() with the themed background resource.
        if(mode == AppConstants.THEME_LIGHT)
            viewHolder.itemView.setBackgroundResource(R.color.edit_stock_item_background_light);
        else
            viewHolder.itemView.setBackgroundResource(R.color.edit_stock_item_background);

        // The title color set here is the same in both themes, unlike the colors set when the drag
        // starts.
        viewHolder.itemView.findViewById(R.id.view_stock_divider).setVisibility(View.VISIBLE);
        ((TextView)viewHolder.itemView.findViewById(R.id.textview_stock_title)).setTextColor(0xFFBD33A4);
        ((ImageView)viewHolder.itemView.findViewById(R.id.imageview_stock_icon)).setImageResource(R.drawable.pencil_dark);

        // Defer the refresh while the RecyclerView is still computing its layout
        if(recyclerView.getAdapter() != null)
        {
            // RecyclerView throws IllegalStateException when an adapter is notified during a
            // layout computation, so in that case the full refresh is posted to run after the
            // pass.
            if(recyclerView.isComputingLayout())
                recyclerView.post(() -> refreshAdapter(recyclerView));
            else
                recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }
}
