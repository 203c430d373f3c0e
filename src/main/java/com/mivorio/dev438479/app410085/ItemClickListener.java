/*
 * Callback that receives the tapped item's position in its list.
 */
package com.mivorio.dev438479.app410085;

/**
 * Told of a tap on an item of a list, by its position.
 */
public interface ItemClickListener {
    void onItemClick(int itemIndex);
}
