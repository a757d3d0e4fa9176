package com.lorrilix.yourstock.yoo.edit;

import common.AppConstants;
import common.StockFormatter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.yoo.R;

import java.util.ArrayList;

/**
 * Shows four parallel lists owned by the caller. They must stay the same length and index-aligned,
 * because every method reads the same position from each.
 */
public class EditStockAdapter extends RecyclerView.Adapter {

    private OnStartDragListener listener;
    private ArrayList codes;      //종목코드
    private ArrayList names;     //종목명 or Text Memo
    private ArrayList checked;   //선택
    private ArrayList keys;      //종목번호 or Memo key
    private int mode;       //레이아웃 모드

    /*
     **   Constructor
     */
    public EditStockAdapter(ArrayList codes, ArrayList names, ArrayList checked, ArrayList keys, int mode, OnStartDragListener listener) {
        this.codes = codes;
        this.names = names;
        this.checked = checked;
        this.keys = keys;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * checkbox 상태를 바꾸는 메서드
     */
    private void toggleChecked(EditViewHolder holder, int position, CompoundButton compoundButton, boolean isChecked) {
        holder.checkBox.setChecked(isChecked);
        if (isChecked) {
            checked.set(position, 1);
        } else {
            checked.set(position, 0);
        }
    }

    /**
     * 아이템을 이동 위치 전후의 데이터리스트를 바꾸는 메서드
     */
    public void moveItem(int fromPosition, int toPosition) {

        // All four lists move together. Removing first shifts later items down, so toPosition
        // indexes the shortened list: moving 0 to 2 in [A,B,C] gives [B,C,A].
        String tempCode = (String) codes.get(fromPosition);
        String tempName = (String) names.get(fromPosition);
        String tempKey = (String) keys.get(fromPosition);
        Integer tempChecked = (Integer) checked.get(fromPosition);

        codes.remove(fromPosition);
        names.remove(fromPosition);
        checked.remove(fromPosition);
        keys.remove(fromPosition);

        codes.add(toPosition, tempCode);
        names.add(toPosition, tempName);
        checked.add(toPosition, tempChecked);
        keys.add(toPosition, tempKey);

        notifyItemMoved(fromPosition, toPosition);

    }

    /**
     * Adapter의 관리 아이템개수를 반환하는 메서드
     */
    @Override
    public int getItemCount() {
        // The count comes from checked alone, which relies on the lists staying equal in length.
        return checked.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //Override 메서드
        bindItem((EditViewHolder) holder, position);
    }

    /**
     * Adapter 가 갖는 Item을 ViewHolder의 View에 바인딩하는 동작을 정의하는 메서드
     */
    public void bindItem(EditViewHolder holder, int position) {
        // Shows a 1-based order number, so position 0 displays "1".
        holder.positionText.setText(String.valueOf(position+1));
        // The listener is replaced before setChecked, so a recycled view's old listener cannot
        // write this row's state into its previous row's slot. The setChecked below then only
        // writes back the value already stored. The listener reads the holder's current position,
        // which follows a moved row before it is bound again; a row about to be rebound has none.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                    toggleChecked(holder,holder.getBindingAdapterPosition(),compoundButton,isChecked);
        });
        if(((Integer) checked.get(position)).intValue()==1){holder.checkBox.setChecked(true);}
        else{holder.checkBox.setChecked(false);}
        String key = (String) keys.get(position);
        String displayCode = StockFormatter.format((String) codes.get(position), key);
        String stockTitle = key + ": " + displayCode;
        holder.titleText.setText(stockTitle);
        holder.nameText.setText((CharSequence) names.get(position));
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Override 메서드

        View convertView;
        // Both layouts must contain every id looked up in EditViewHolder, since the lookups are
        // used without null checks.
        if (mode == AppConstants.MODE_STOCK) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ystockeditadaptor, parent, false);
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ystockeditadaptor_memo, parent, false);
        }
        return new EditViewHolder(convertView);

    }

			/*
			===============================================================
			   The View, Holder for Adapter
			===============================================================
			*/

    public class EditViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;  //종목번호 + 종목명
        TextView positionText; //순번
        TextView nameText;        //종목명 or 메모
        CheckBox checkBox;
        ImageView dragHandle;      //드레그 표시 이미지
        EditViewHolder holder;

        public EditViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.ystockcodetitle);
            nameText = itemView.findViewById(R.id.ystockname);
            positionText = itemView.findViewById(R.id.ystockcode);
            dragHandle = itemView.findViewById(R.id.imagebutton);
            checkBox = itemView.findViewById(R.id.ystockcheck);
            holder = this;
            // 핸들을 터치했을 때 아이템 drag를 시작한다.
            dragHandle.setOnTouchListener((v, event) -> onDragTouch(v, event));
        }

        /**
         * drag 핸들을 눌렀을 때 호출되며, Handler를 관리하는 클래스에게 아이템 drag를 시작할 것을 요청합니다.
         */
        private boolean onDragTouch(View v, MotionEvent event) { // handler에서 눌렀을때 호출 됨
            // Only the initial press starts a drag. Returning false leaves the touch unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 핸들을 터치했을 때만 반응한다.
                listener.onStartDrag(holder);
            }
            return false;
        }

    }
}
