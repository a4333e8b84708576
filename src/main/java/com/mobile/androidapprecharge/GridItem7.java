package com.mobile.androidapprecharge;

/** A line of the account report; AccountReport only declares a list of it and keeps its rows in arrays. */
public class GridItem7 {
}
