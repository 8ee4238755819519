package com.google.android.gms.common.o;

import android.content.Context;

/**
 * Holds one shared instance of {@link a_2}.
 */
public class b_2
{

  private static b_2 b = new b_2();
  private a_2 a = null;

  /**
   * Returns {@link a_2} using a {@link Context}.
   *
   * @param context
   *          context; its application context is used when there is one
   * @return shared {@link a_2} instance
   */
  public static a_2 a( Context context )
  {
    // Locking on the single holder means only one a_2 is ever created. The first caller's context
    // is the one kept, and later contexts are ignored.
    synchronized ( b )
    {
      if ( b.a == null )
      {
    	Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        b.a = new a_2( ctx);
      }
      return b.a;
    }
  }

}
