package com.dratelio.caiyaowang.widget;

/**
 * An item of an index-sorted list (see {@link IndexBar}): names the text it is indexed by.
 */
public interface IIndexTargetInterface {
    /** The text whose first letter gives the item's index tag, e.g. a city's name. */
    String getTarget();
}
