/**
 * The name entry grid: ten columns of letters A to Z, digits 0 to 9, then space, delete and done.
 * The cursor is moved over the grid and fire uses the cell under it.
 */
public final class Crash
{
    public static final int COLUMNS = 10;
    /**
     * The cells in grid order; '<' stands for delete and '>' for done.
     */
    public static final String CELLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 <>";
    public static final int MAX_LENGTH = 8;

    public static String playerName = "";
    /**
     * cursorRow * COLUMNS + cursorCol indexes CELLS; move keeps that index inside the string.
     */
    public static int cursorRow;
    public static int cursorCol;

    /**
     * Moves the cursor by the given steps, wrapping round the rows and columns of the grid.
     */
    public static void move(int rows, int cols)
    {
        // Rows are rounded up: 39 cells in columns of 10 give 4 rows, the last holding 9.
        int rowCount = (CELLS.length() + COLUMNS - 1) / COLUMNS;
        // Adding the row count before % keeps a step of -1 from going negative: row 0 moved up
        // becomes (0 - 1 + 4) % 4 = 3.
        cursorRow = (cursorRow + rows + rowCount) % rowCount;
        cursorCol = (cursorCol + cols + COLUMNS) % COLUMNS;
        // Example: row 3, column 9 is index 39, past the end, so the column becomes 38 - 30 = 8.
        if (cursorRow * COLUMNS + cursorCol >= CELLS.length())
        {
            // The last row is short: a step into its empty end lands on its last cell.
            cursorCol = CELLS.length() - 1 - cursorRow * COLUMNS;
        }
    }

    /**
     * Uses the cell under the cursor. Returns true when done is chosen with a name that is not
     * blank, so the entry is over.
     */
    public static boolean select()
    {
        char cell = CELLS.charAt(cursorRow * COLUMNS + cursorCol);
        if (cell == '>')
        {
            // A name of only spaces does not end the entry; an accepted name keeps any spaces it
            // has.
            return playerName.trim().length() > 0;
        }
        if (cell == '<')
        {
            if (playerName.length() > 0)
            {
                playerName = playerName.substring(0, playerName.length() - 1);
            }
        }
        else if (playerName.length() < MAX_LENGTH)
        {
            playerName += cell;
        }
        return false;
    }
}
