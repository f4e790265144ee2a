/*
 * Fills a zzj from two version numbers: zzgpy from zzad, and zzgpz from zzb, passing false when
 * zzgpy is nonzero. zzgqa is 0 when both are 0, -1 when zzgpy ≥ zzgpz, else 1; e.g. 3 and 5 give
 * 1.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.dynamite.zzi;
import com.google.android.gms.dynamite.zzj;

public final class HighestOrLocalVersionSelector implements DynamiteModule.zzd {
    @Override
    public final zzj zza(Context context, String moduleId, zzi versions) throws DynamiteModule.zzc {
        zzj result = new zzj();
        result.zzgpy = versions.zzad(context, moduleId);
        result.zzgpz = result.zzgpy != 0 ? versions.zzb(context, moduleId, false) : versions.zzb(context, moduleId, true);
        if (result.zzgpy == 0 && result.zzgpz == 0) {
            result.zzgqa = 0;
        } else if (result.zzgpy >= result.zzgpz) {
            result.zzgqa = -1;
        } else {
            result.zzgqa = 1;
        }
        return result;
    }
}
