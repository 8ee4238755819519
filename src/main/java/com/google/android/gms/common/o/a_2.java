package com.google.android.gms.common.o;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Thin wrapper around the {@link PackageManager} of a {@link Context}
 */
public class a_2
{

  private final Context a;

  public a_2( Context context )
  {
    this.a = context;
  }

  /**
   * Unlike b and c, this declares no throws clause. A missing package still surfaces as
   * NameNotFoundException, and callers are not forced to catch it.
   */
  public ApplicationInfo a( String packageName, int flags ) {
    try {
      return a.getPackageManager().getApplicationInfo(packageName, flags);
    } catch (Throwable thrown) {
      // the checked exception is passed on without being declared
      throw rethrow(thrown);
    }
  }

  public CharSequence b( String packageName ) throws PackageManager.NameNotFoundException
  {
    ApplicationInfo applicationInfo = a.getPackageManager().getApplicationInfo( packageName, 0 );
    return a.getPackageManager().getApplicationLabel( applicationInfo );
  }

  public PackageInfo c( String packageName, int flags ) throws PackageManager.NameNotFoundException
  {
    return a.getPackageManager().getPackageInfo( packageName, flags );
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
  {
    // The cast to T is erased, so any Throwable, checked ones included, is thrown unchanged. This
    // never returns normally; the RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

}
