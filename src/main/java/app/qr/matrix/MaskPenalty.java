package app.qr.matrix;

/**
 * <p>Computes penalty scores for a {@link ByteMatrix}.</p>
 *
 */
final class MaskPenalty
{

  /**
   * Penalizes input ({@link ByteMatrix} grid) for runs of five or more cells of the same value in a row or column
   *
   * @param grid
   *          A {@link ByteMatrix} object
   * @return Returns an integer representing how bad it is
   */
  static int computeRunPenalty(ByteMatrix grid)
  {
    int score, columnScore;

    score = computeRunPenaltyAxis( grid, true );
    columnScore = computeRunPenaltyAxis( grid, false );

    score += columnScore;

    return score;
  }


  /**
   * @param grid
   *          A {@link ByteMatrix} object
   * @param horizontal
   *          true to scan the rows, false to scan the columns
   * @return Returns an integer representing how bad the grid is
   */
  private static int computeRunPenaltyAxis( ByteMatrix grid, boolean horizontal )
  {
    int score = 0;
    byte[][] bytes = grid.getGrid();
    int max;
    int inner;

    // When horizontal is true the outer loop walks rows and the inner loop walks along x. When false
    // it walks columns.
    max = horizontal ? grid.getHeight() : grid.getWidth();
    inner = horizontal ? grid.getWidth() : grid.getHeight();

    for ( int i1 = 0; i1 < max; i1++ )
    {
      byte prevBit;
      int consecutiveCount = 0;

      // -1 matches no cell holding 0 or 1, so the first cell of each line starts a new run.
      prevBit = -1;

      for ( int i2 = 0; i2 < inner; i2++ )
      {
        byte bit;

        bit = horizontal ? bytes[i1][i2] : bytes[i2][i1];

        if ( bit == prevBit )
        {
          consecutiveCount += 1;
          continue;
        }


        if ( consecutiveCount >= 5 )
        {
          // A run of 5 scores 3 and each extra cell adds 1, so a run of 7 scores 5.
          score += consecutiveCount - 5 + 3;
        }


        consecutiveCount = 1;
        prevBit = bit;
      }


      // A run that reaches the end of the line never meets a differing cell, so it is scored here
      // instead of above.
      if ( consecutiveCount >= 5 )
      {
        score += consecutiveCount - 5 + 3;
      }
    }

    return score;
  }


  /**
   * Penalizes input ({@link ByteMatrix} grid) for each pattern 1011101 that has four cells without a 1
   * directly before or after it, horizontally and vertically.
   *
   * @param grid
   *          A {@link ByteMatrix} object
   * @return Returns an integer representing how bad it is
   */
  static int computeFinderPenalty( ByteMatrix grid )
  {
    byte[][] bytes = grid.getGrid();
    int width = grid.getWidth();
    int height = grid.getHeight();
    int numberOfFinderPatterns = 0;

    for ( int y = 0; y < height; y++ )
    {
      for ( int x = 0; x < width; x++ )
      {

        // Search for the pattern 1011101 with no 1 in the four cells before or after it.
        if ( x + 6 < width )
        {

          // The row check reads cells x to x+6 of row y, and the guard above keeps x+6 inside the
          // row.
          byte[] b = bytes[ y ];

          if ( b[ x ] == 1 && b[ x + 1 ] == 0 && b[ x + 2 ] == 1 && b[ x + 3 ] == 1 && b[ x + 4 ] == 1 && b[ x + 5 ] == 0 && b[ x + 6 ] == 1 )
          {

            // One clear side is enough. Cells past the row edge count as clear, so a pattern
            // starting at x = 0 always passes on its left side.
            if ( isClearRange( b, x - 4, x ) || isClearRange( b, x + 7, x + 11 ) )
            {
              // This is a match, so increment the number of finder patterns.
              numberOfFinderPatterns += 1;
            }
          }
        }

        // And again, vertically
        if ( y + 6 < height )
        {
          if ( bytes[ y ][ x ] == 1 && bytes[ y + 1 ][ x ] == 0 && bytes[ y + 2 ][ x ] == 1 && bytes[ y + 3 ][ x ] == 1 && bytes[ y + 4 ][ x ] == 1 && bytes[ y + 5 ][ x ] == 0 && bytes[ y + 6 ][ x ] == 1 )
          {
            if ( isClearColumnRange( bytes, x, y - 4, y ) || isClearColumnRange( bytes, x, y + 7, y + 11 ) )
            {
              numberOfFinderPatterns += 1;
            }
          }
        }
      }
    }

    // Each match scores 40. Horizontal and vertical matches are counted separately, so one spot
    // can score twice.
    return numberOfFinderPatterns * 40;
  }


  /**
   * @return Returns true if no cell of the row in [start, end) is 1; indices outside the row are skipped.
   *
   * @param bytes
   * @param start
   * @param end
   */
  private static boolean isClearRange( byte[] bytes, int start, int end )
  {
    for ( int i = start; i < end; i++ )
    {
      // Indices outside the row are skipped, so a window hanging past either end only checks the
      // cells that exist.
      if ( i >= 0 && i < bytes.length && bytes[ i ] == 1 )
      {
        return false;
      }
    }

    return true;
  }

  /**
   * @return Returns true if no cell of the column in rows [start, end) is 1; rows outside the grid are skipped.
   *
   * @param bytes
   * @param column
   * @param start
   * @param end
   */
  private static boolean isClearColumnRange( byte[][] bytes, int column, int start, int end )
  {
    for ( int i = start; i < end; i++ )
    {
      if ( i >= 0 && i < bytes.length && bytes[ i ][ column ] == 1 )
      {
        return false;
      }
    }

    return true;
  }
}
