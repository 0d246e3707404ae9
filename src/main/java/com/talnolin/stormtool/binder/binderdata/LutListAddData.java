/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.talnolin.stormtool.binder.binderdata;

public class LutListAddData {
}
