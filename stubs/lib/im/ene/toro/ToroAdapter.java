/*
 * Stand-in for Toro's ToroAdapter: a RecyclerView adapter whose holders are ToroAdapter.ViewHolder.
 * Binding a row hands the holder the adapter and the row's item (getItem); the holders also hear
 * when their view is attached to or detached from the window.
 */
package im.ene.toro;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ToroAdapter<VH extends ToroAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The item shown at the position; it is passed to the holder's bind. May be null. */
    protected abstract Object getItem(int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(this, getItem(position));
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetachedFromWindow();
    }

    /** A row of a ToroAdapter. */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** Shows the item of the row; called on every bind. */
        public abstract void bind(RecyclerView.Adapter adapter, Object object);

        /** The row's view was attached to the window. */
        public abstract void onAttachedToWindow();

        /** The row's view was detached from the window. */
        public abstract void onDetachedFromWindow();
    }
}
