package com.google.android.gms.common.o;

import android.content.Context;

/**
 * Holds one shared instance of {@link PackageManagerWrapper}.
 */
public class PackageManagerWrapperHolder
{

  private static PackageManagerWrapperHolder holder = new PackageManagerWrapperHolder();
  private PackageManagerWrapper wrapper = null;

  /**
   * Returns {@link PackageManagerWrapper} using a {@link Context}.
   *
   * @param context
   *          context; its application context is used when there is one
   * @return shared {@link PackageManagerWrapper} instance
   */
  public static PackageManagerWrapper packageManager( Context context )
  {
    // Locking on the single holder means only one PackageManagerWrapper is ever created. The first caller's context
    // is the one kept, and later contexts are ignored.
    synchronized ( holder )
    {
      if ( holder.wrapper == null )
      {
    	Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        holder.wrapper = new PackageManagerWrapper( ctx);
      }
      return holder.wrapper;
    }
  }

}
