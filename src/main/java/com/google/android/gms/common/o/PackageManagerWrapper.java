package com.google.android.gms.common.o;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Thin wrapper around the {@link PackageManager} of a {@link Context}
 */
public class PackageManagerWrapper
{

  private final Context context;

  public PackageManagerWrapper( Context context )
  {
    this.context = context;
  }

  /**
   * Unlike getApplicationLabel and getPackageInfo, this declares no throws clause. A missing package still surfaces as
   * NameNotFoundException, and callers are not forced to catch it.
   */
  public ApplicationInfo getApplicationInfo( String packageName, int flags ) {
    try {
      return context.getPackageManager().getApplicationInfo(packageName, flags);
    } catch (Throwable thrown) {
      // the checked exception is passed on without being declared
      throw rethrow(thrown);
    }
  }

  public CharSequence getApplicationLabel( String packageName ) throws PackageManager.NameNotFoundException
  {
    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo( packageName, 0 );
    return context.getPackageManager().getApplicationLabel( applicationInfo );
  }

  public PackageInfo getPackageInfo( String packageName, int flags ) throws PackageManager.NameNotFoundException
  {
    return context.getPackageManager().getPackageInfo( packageName, flags );
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
  {
    // The cast to T is erased, so any Throwable, checked ones included, is thrown unchanged. This
    // never returns normally; the RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

}
