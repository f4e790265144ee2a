/*
 * Rebuilds a MessengerCompat from the strong binder in a Parcel and gives null when that binder is
 * null; newArray makes a typed MessengerCompat array.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.iid.MessengerCompat;

public final class MessengerCreator
        implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        IBinder ibinder = parcel.readStrongBinder();
        if(ibinder != null)
        {
            return new MessengerCompat(ibinder);
        } else
        {
            return null;
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new MessengerCompat[i];
    }
}
