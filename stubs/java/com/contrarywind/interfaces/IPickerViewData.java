package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView 4.1.x (com.contrarywind): an item that gives its own label in
 * the picker. Items without it are labelled by toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
