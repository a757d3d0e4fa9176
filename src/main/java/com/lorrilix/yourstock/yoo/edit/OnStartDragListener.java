package com.lorrilix.yourstock.yoo.edit;

/**
 * Called with the row whose drag handle was pressed, so that row can begin dragging.
 */
public interface OnStartDragListener {
    /**
     * 아이템 drag 이벤트를 실행
     */
    void onStartDrag(EditStockAdapter.EditViewHolder holder);
}
