/*
 * Plain holder for one progress segment: its color and its share as a percentage.
 */
package com.obrono.intelli.entities;

public class DashboardStatProgressItem {
    public int color;
    public float progressItemPercentage;
}
