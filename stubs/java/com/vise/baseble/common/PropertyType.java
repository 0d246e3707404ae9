package com.vise.baseble.common;

/**
 * STAND-IN for ViseBle's GATT channel kinds (ViseBle isn't served).
 */
public enum PropertyType {
    PROPERTY_READ, PROPERTY_WRITE, PROPERTY_NOTIFY, PROPERTY_INDICATE
}
