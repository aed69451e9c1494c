/*
 * Stand-in for Toro's BaseAdapter: the ToroAdapter that feeds a RecyclerView registered with
 * Toro. It adds nothing to ToroAdapter here; Toro itself picks the player to run (see Toro).
 */
package im.ene.toro;

public abstract class BaseAdapter<VH extends ToroAdapter.ViewHolder> extends ToroAdapter<VH> {
}
