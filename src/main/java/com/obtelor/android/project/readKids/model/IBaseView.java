package com.obtelor.android.project.readKids.model;

/** Marker for the views a presenter drives. */
public interface IBaseView {
}
