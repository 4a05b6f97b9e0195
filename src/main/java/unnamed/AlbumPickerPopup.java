/*
 * Shows a modal drop-down list of albums tied to a text label, and writes the chosen album's
 * display name into that label. Before the label is tapped, the caller must supply the album
 * cursor through setAdapter, the position reference through setAnchorView and the label through
 * setAnchorText. Tapping the label sizes the list and shows it. A tap in the list and a call to
 * setSelectedPosition both go through onItemClicked, which closes the list, reads the album at
 * that cursor row and updates the label; only list taps also reach the external listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;

import com.qk.lib.common.R;
import com.qk.lib.common.mediaselect.matisse.internal.entity.Album;

public class AlbumPickerPopup {
    public ListPopupWindow popup;
    public CursorAdapter adapter;
    public TextView anchorText;
    public AdapterView.OnItemSelectedListener selectedListener;

    public AlbumPickerPopup(@NonNull Context context) {
        popup = new ListPopupWindow(context, null, R.attr.listPopupWindowStyle);

        popup.setModal(true);

        // Sizes are given in dp and scaled by density: at density 2.0 the list is 432 px wide,
        // shifted 32 px right and 96 px up relative to the anchor.
        float density = context.getResources().getDisplayMetrics().density;
        popup.setContentWidth((int) (216 * density));
        popup.setHorizontalOffset((int) (16 * density));
        popup.setVerticalOffset((int) (-48 * density));

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is updated before the external listener runs, so the listener sees the
                // new name already shown.
                onItemClicked(parent.getContext(), position);
                if (selectedListener != null) {
                    selectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Selection made from code: it moves the list's selection and updates the label, but it does
     * not call selectedListener.
     */
    public void setSelectedPosition(Context context, int position) {
        popup.setSelection(position);
        onItemClicked(context, position);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        //set 设置选择后事件监听
        selectedListener = listener;
    }

    /**
     * Needs setAdapter and setAnchorText to have run first, because it reads the cursor from the
     * adapter field and writes to anchorText.
     */
    public final void onItemClicked(Context context, int index) {
        popup.dismiss();

        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(index);
        Album album = Album.fromCursor(cursor);
        String displayName = album.getDisplayName(context);

        // The label is hidden until the first selection, so only that first selection takes the
        // reveal path below.
        if (anchorText.getVisibility() == View.VISIBLE) {
            anchorText.setText(displayName);
        } else {
            // When AnimationUtils.supportsAnimation() reports true, the label fades from
            // transparent to opaque over the platform's long animation duration; otherwise it
            // simply becomes visible.
            if (AnimationUtils.supportsAnimation()) {
                // animate transition.
                anchorText.setAlpha(0f);
                anchorText.setVisibility(View.VISIBLE);
                anchorText.setText(displayName);
                anchorText.animate()
                        .alpha(1f)
                        .setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime))
                        .start();
            } else {
                anchorText.setVisibility(View.VISIBLE);
                anchorText.setText(displayName);
            }
        }
    }

    public void setAnchorView(View anchor) {
        popup.setAnchorView(anchor);
    }

    public void setAnchorText(TextView textView) {
        anchorText = textView;

        // Index 2 of getCompoundDrawables is the right-hand drawable, and the label must have one.
        // It is tinted with the theme's album_element_color, which falls back to 0 if the
        // attribute is not set.
        Drawable icon = anchorText.getCompoundDrawables()[2];
        TypedArray ta = anchorText.getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.album_element_color});
        int baseColor = ta.getColor(0, 0);
        ta.recycle();
        icon.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);

        anchorText.setVisibility(View.GONE);
        anchorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemHeight = v.getResources().getDimensionPixelSize(R.dimen.album_item_height);
                // The list shows at most 6 rows. With 50 px rows, 10 albums give 300 px and 3
                // albums give 150 px.
                popup.setHeight(adapter.getCount() > 6 ? itemHeight * 6 : itemHeight * adapter.getCount());
                popup.show();
            }
        });
        // Lets the user press the label and drag into the list, opening it and choosing an item in
        // one gesture.
        anchorText.setOnTouchListener(popup.createDragToOpenListener(anchorText));
    }

    /**
     * The popup and the field must share this adapter, because onItemClicked reads the album
     * cursor from the field.
     */
    public void setAdapter(CursorAdapter adapter) {
        popup.setAdapter(adapter);
        this.adapter = adapter;
    }
}
