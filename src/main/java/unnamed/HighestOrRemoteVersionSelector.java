/*
 * Implements DynamiteModule.zzd: fills a zzj with the two integers that helper.zzad and helper.zzb
 * report for the module id, then sets zzgqa by comparing them.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.dynamite.zzi;
import com.google.android.gms.dynamite.zzj;

public final class HighestOrRemoteVersionSelector implements DynamiteModule.zzd {
    @Override
    public final zzj zza(Context context, String moduleId, zzi helper) throws DynamiteModule.zzc {
        zzj result = new zzj();

        result.zzgpy = helper.zzad(context, moduleId);
        result.zzgpz = helper.zzb(context, moduleId, true);

        // Both 0 gives 0; zzgpz at least zzgpy gives 1, for example zzgpy 3 and zzgpz 3; zzgpz
        // below zzgpy gives -1, for example zzgpy 5 and zzgpz 2.
        int selection;
        if (result.zzgpy == 0 && result.zzgpz == 0) {
            selection = 0;
        } else if (result.zzgpz >= result.zzgpy) {
            selection = 1;
        } else {
            selection = -1;
        }

        result.zzgqa = selection;
        return result;
    }
}
