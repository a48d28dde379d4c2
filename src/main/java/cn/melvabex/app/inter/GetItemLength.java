/*
 * Callback that receives an item count through itemSize.
 */
package cn.melvabex.app.inter;

public interface GetItemLength {
	public void itemSize(int size);
}
