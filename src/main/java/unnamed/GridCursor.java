/*
 * Tracks a selection index over a grid of height cells, laid out rows cells per line, and moves it
 * by one cell or one line per consumed key, with wrap-around. recalculate splits cursor into row
 * and col and derives offset and bound from them. moveCursor reads the row field, so recalculate
 * should run after each move and before the next one.
 */
package unnamed;

public class GridCursor
{
	int cols;
	int rows;
	int row;
	int col;
	int cursor;
	int offset;
	int bound;
	int height;
	/**
	 * Number of complete lines; any line with an index below it is full.
	 */
	int maxTopRow;

	public GridCursor(int height, int cols, int rows)
	{
		this.cols = cols;
		this.rows = rows;
		this.height = height;
		this.cursor = 0;
		// rows must be nonzero or this division throws.
		this.maxTopRow = this.height / this.rows;
	}

	public int getCursor()
	{
		return cursor;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	private void computeOffset()
	{
		// e.g. row 5 with cols 3 gives offset 2 and bound 5, while row 1 gives offset 0 and bound
		// 3.
		offset = row - cols;
		if (offset < 0)
		offset = 0;
	}

	private void computeBounds()
	{
		if (row < cols)
		bound = cols;
		else
		bound = row;
	}

	public void setHeight(int height)
	{
		this.height = height;
		this.maxTopRow = this.height / this.rows;
		// Pulls the cursor back to the last cell if the grid shrank below it, or to 0 when the
		// grid is empty.
		if (cursor >= this.height)
		{
			this.cursor = this.height - 1;
			if (this.cursor < 0)
			this.cursor = 0;
		}
	}

	public void recalculate()
	{
		row = cursor / rows;
		col = cursor % rows;
		computeOffset();
		computeBounds();
	}

	public void moveCursor()
	{
		if (GameState.consumeKey(0, true)
		        || GameState.consumeKey(13, true))
		{
			// e.g. with height 10 and rows 4, cursor 1 goes to -3 and wraps to 9.
			cursor -= rows;
			if (cursor < 0)
			cursor = height - 1;
		}
		else if (GameState.consumeKey(1,
		        true)
		        || GameState.consumeKey(19,
		                true))
		{
			cursor += rows;
			// Clamps to the last cell unless the move started on the last line, in which case it
			// wraps to 0; with height 10 and rows 4, cursor 6 becomes 9 and cursor 9 becomes 0.
			if ((cursor - rows) / rows < (height - 1) / rows)
			{
				if (cursor > height - 1)
				cursor = height - 1;
			}
			else if (cursor > height - 1)
			cursor = 0;
		}
		else if (GameState.consumeKey(2,
		        true)
		        || GameState.consumeKey(15,
		                true))
		{
			cursor--;
			int rowStart = (cursor + 1) / rows;
			// On a full line the cursor wraps to that line's end; on the partial last line it
			// wraps to height - 1, e.g. cursor 8 with height 10 and rows 4 goes to 9.
			if (maxTopRow > row)
			{
				if (rowStart > 0)
				{
					if (cursor <= rowStart * rows - 1)
					cursor = (rowStart + 1) * rows - 1;
				}
				else if (cursor < 0)
				cursor = rows - 1;
			}
			else if (cursor <= rowStart * rows - 1)
			cursor = height - 1;
		}
		else if (GameState.consumeKey(3,
		        true)
		        || GameState.consumeKey(17,
		                true))
		{
			cursor++;
			int rowStart = (cursor - 1) / rows;
			// On a full line the cursor wraps back to the line's first cell; on the partial last
			// line, passing height - 1 returns it to that line's start, e.g. cursor 9 becomes 8.
			if (maxTopRow > row)
			{
				if (rowStart > 0)
				{
					if (cursor > (rowStart + 1) * rows - 1)
					cursor = rowStart * rows;
				}
				else if (cursor > rows - 1)
				cursor = 0;
			}
			else if (cursor > height - 1)
			cursor = rowStart * rows;
		}
	}
}
