/*
 * Holds a stripe or grid arrangement: row and column counts, offsets, a scale, the list of cells
 * and the selected cell. setFaderValue turns a fader position into row and column counts, taken
 * from a fixed seven-entry table for each of STRIPE_V, STRIPE_H and GRID. The copy constructor
 * builds a separate cell list and points the selection at the matching new cell.
 */
package com.draratro.motionshot.edit.grid;

import com.draratro.motionshot.Util.Resolution;
import com.draratro.motionshot.edit.EffectType;

import java.util.ArrayList;
import java.util.List;

public final class GridLayout implements Cloneable {

	/**
	 * Null means no selection, as hasSelection reports; copies find it again by frameIndex.
	 */
	public Cell selected;
	/**
	 * Both are set together by setFaderValue; getEffectiveRow reports row only when both exceed 1.
	 */
	public int row, col;
	
	private double scale = 1.0;
	public float offsetX;
	public float offsetY;
	
	public ArrayList<Cell> cells;

	/**
	 * The copy constructor does not carry this over, so a copy starts with null.
	 */
	public Object cachedData;
	
	public GridLayout()
	{
		// nothing to do
	}

	/**
	 * Copies the primitive fields and copies each cell through Cell's copy constructor;
	 * aLayout.cells must not be null.
	 */
	public GridLayout(GridLayout aLayout)
	{
		// Copy all primitive values for a quick copy.
		scale = aLayout.scale;
		row = aLayout.row;
		col = aLayout.col;
		offsetX = aLayout.offsetX;
		offsetY = aLayout.offsetY;

		// Save the index of selected cell.
		int selectedIndex = (aLayout.selected != null) ? aLayout.selected.frameIndex : -1;
		
		// Deep clone the cells array.
		cells = new ArrayList<Cell>();
		for (Cell originalCell: aLayout.cells) {
			Cell copyCell = new Cell(originalCell);
			cells.add(copyCell);
			// The match is by frameIndex rather than by identity because the copies are new
			// objects; if several cells share that index, the last one is selected.
			if (selectedIndex == copyCell.frameIndex) {
				selected = copyCell;
			}
		}
	}

	/**
	 * The fader position picks a pair from the list for aType, and any type other than STRIPE_H or
	 * GRID uses the STRIPE_V list. The int cast drops fractions.
	 */
	public final void setFaderValue(final double aValue, final EffectType aType)
	{
		int value = (int) aValue;
		
		List<List<Resolution>> layoutList = new ArrayList<List<Resolution>>();
		
		List<Resolution> layoutV = new ArrayList<Resolution>();
		layoutV.add(new Resolution(2, 1));
		layoutV.add(new Resolution(3, 1));
		layoutV.add(new Resolution(4, 1));
		layoutV.add(new Resolution(5, 1));
		layoutV.add(new Resolution(6, 1));
		layoutV.add(new Resolution(7, 1));
		layoutV.add(new Resolution(8, 1));
		layoutList.add(layoutV);

		List<Resolution> layoutH = new ArrayList<Resolution>();
		layoutH.add(new Resolution(1, 2));
		layoutH.add(new Resolution(1, 3));
		layoutH.add(new Resolution(1, 4));
		layoutH.add(new Resolution(1, 5));
		layoutH.add(new Resolution(1, 6));
		layoutH.add(new Resolution(1, 7));
		layoutH.add(new Resolution(1, 8));
		layoutList.add(layoutH);

		List<Resolution> layoutG = new ArrayList<Resolution>();
		layoutG.add(new Resolution(2, 2));
		layoutG.add(new Resolution(3, 2));
		layoutG.add(new Resolution(4, 2));
		layoutG.add(new Resolution(3, 3));
		layoutG.add(new Resolution(5, 2));
		layoutG.add(new Resolution(4, 3));
		layoutG.add(new Resolution(4, 4));
		layoutList.add(layoutG);
		
		int offset;
		switch (aType) {
		case STRIPE_V:
			offset = 0;
			break;

		case STRIPE_H:
			offset = 1;
			break;

		case GRID:
			offset = 2;
			break;
			
		default: // use STRIPE_V as default
			offset = 0;
			break;
		}

		int size = layoutList.get(offset).size();
		// Every list holds seven entries, so positions past the end clamp to index 6; negative
		// positions are not clamped, so callers pass 0 or more.
		if (value >= size) {
			value = layoutList.get(offset).size() - 1;
		}
		
		// The list is read in reverse, so higher positions give fewer cells: STRIPE_V at 1.7
		// becomes 1, then 7 - 1 - 1 = 5 picks Resolution(7, 1); GRID at 0 picks Resolution(4, 4).
		value = size - value - 1;
		Resolution layout = layoutList.get(offset).get(value);
		// row takes the layout height and col takes its width.
		this.row = layout.height;
		this.col = layout.width;
	}

	public final boolean hasSelection ()
	{
		if (selected == null) {
			return false;
		}
		
		return true;
	}
	
	public final int getEffectiveRow ()
	{
		// Only a true grid, with more than one of both, reports its row count. Stripes report 1.
		if (row > 1 && col > 1) return row;
		return 1;
	}
}
