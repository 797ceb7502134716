/*
 * Builds the security rows of one package on the shared background executor and publishes them
 * through items. The constructor starts the load at once. load walks requestedPermissions, then
 * signatures, parsing each signature as an X.509 certificate, and the whole list is posted in one
 * postValue. Observers see no value until that post, then either the finished list or an empty
 * one.
 */
package app.apkinfo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.apk.analyzer.AppExecutors;
import app.util.AppUtils;

import com.pridevan.android.R;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Security rows of a package: its requested permissions, then each signing certificate with
 * subject, issuer, validity and SHA-256 fingerprint. Each group is headed by a count row.
 */
public class ManifestLoader extends AndroidViewModel {

    public final MutableLiveData<List<InfoItem>> items = new MutableLiveData<>();

    public ManifestLoader(Application application, PackageInfo packageInfo) {
        super(application);
        // postValue is used because the lambda runs off the main thread; LiveData delivers the
        // value on the main thread.
        AppExecutors.getInstance().backgroundExecutor.execute(() -> items.postValue(load(packageInfo)));
    }

    public LiveData<List<InfoItem>> getItems() {
        return items;
    }

    /**
     * For example, two permissions and one signature give eight rows: a count row, two permission
     * rows, a second count row and four certificate rows.
     */
    public static List<InfoItem> load(PackageInfo info) {
        List<InfoItem> rows = new ArrayList<>();
        try {
            String[] permissions = info.requestedPermissions;
            // A null or empty array adds nothing, not even a count row of 0.
            if (permissions != null && permissions.length > 0) {
                rows.add(new InfoItem(R.string.section_permissions, String.valueOf(permissions.length), null));
                for (String permission : permissions) {
                    rows.add(new InfoItem(permission));
                }
            }
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                rows.add(new InfoItem(R.string.section_certificates, String.valueOf(signatures.length), null));
                // The factory and the date format are created once and reused for every
                // certificate.
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                DateFormat format = DateFormat.getDateInstance();
                for (Signature signature : signatures) {
                    byte[] encoded = signature.toByteArray();
                    X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
                    rows.add(new InfoItem(R.string.cert_subject, cert.getSubjectX500Principal().getName(), 5));
                    rows.add(new InfoItem(R.string.cert_issuer, cert.getIssuerX500Principal().getName(), 5));
                    rows.add(new InfoItem(R.string.cert_validity, format.format(cert.getNotBefore()) + " - " + format.format(cert.getNotAfter()), 5));
                    // The digest is taken over the signature's encoded bytes and gives 32 bytes,
                    // which toHex writes as 64 lowercase hex digits.
                    rows.add(new InfoItem(R.string.cert_sha256, AppUtils.toHex(MessageDigest.getInstance("SHA-256").digest(encoded)), 5));
                }
            }
        } catch (Exception e) {
            // An unreadable certificate discards every row, as the other pages do.
            rows = Collections.emptyList();
        }
        // The returned list may be the immutable empty list, so callers must not add to it.
        return rows;
    }
}
