/*
 * Minimal RecyclerView view holder that only wraps the item view.
 */
package app.ui.view2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
