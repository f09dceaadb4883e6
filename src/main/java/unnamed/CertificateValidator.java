/*
 * Checks a certificate blob in three steps and stops at the first failure. It parses the bytes as
 * X.509 certificates, picks the one whose subject common name matches certDomain and checks its
 * validity dates, then validates the whole parsed list as a PKIX path against the platform's
 * default trust anchors. Each outcome, pass or fail, is logged and sent as an event through
 * reportError. A second pair of class-locked methods writes raw bytes to a CA.cert file in the
 * app's files directory and reads them back, reusing the same parsing and domain match on load.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mtopsdk.common.util.TBSdkLog;

/**
 * 证书校验
 */
public class CertificateValidator{

	/**
	 * Host name matched against subject common names to pick the certificate whose dates are checked.
	 */
	private static String certDomain = "mobile.example";
	
	/**
	 * Returns true only when all three checks pass. The domain and date checks look at one matched
	 * certificate, while the path check takes every parsed certificate in the order it appeared in
	 * the bytes. Bytes that parse to no list give false before any other check runs.
	 */
	public static Boolean validate(byte[] _cert){
		List<X509Certificate> x509Certs = parseCertificates(_cert);
		if(x509Certs == null){
			reportError("Certificate failed:byteToCert Failed");
			return false;
		}else{
			X509Certificate _cert2 = findCertByDomain(x509Certs, certDomain);
			if(_cert2 == null){
				reportError("Certificate failed:Domain Failed");
				return false;
			}else{		
				reportError("Certificate :Domain passed");
				boolean checkDateRet = checkDate(_cert2);
				if(checkDateRet == false){
					reportError("Certificate failed:Date Failed");
					return false;
				}else{
					reportError("Certificate :Date passed");
					boolean validateCertListRet = validateCertList(x509Certs);
					if(validateCertListRet == false){
						reportError("Certificate failed:Cert Path Failed");
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Called for passes as well as failures. Any Throwable from logging or from the event commit
	 * is swallowed, so reporting cannot change what validate returns.
	 */
	private static void reportError(String detail){
		try{
			TBSdkLog.i("ANet.CertificationValiditor", detail);
			UtAdapterUtil.commitEvent("Page_Net_Exception", 65114, 261, detail, null, null);
		}catch(Throwable e){
			
		}
	}
	
	/**
	 * 保存证书
	 */
    public static synchronized boolean saveCertificate(byte[] _cert,int secquece){
    	File CAFile = getCertificateFile();
    	boolean _isWrited = CertificateStorage.write(_cert, CAFile);
    	TBSdkLog.i("ANet.CertificationValiditor", "写入证书:" + _isWrited);
    	return _isWrited;
    }
    
    /**
     * Returns the stored certificate that matches certDomain. It gives null when nothing was read,
     * when the bytes do not parse to a list, or when no subject common name matches. Only the
     * first match is returned, even if the file holds a whole chain.
     */
    public static synchronized X509Certificate loadCertificate() {
		TBSdkLog.d("ANet.CertificationValiditor", "[getCertifications]");
	
		X509Certificate _cert = null;
		File CAFile = getCertificateFile();
		byte[] certBytes = CertificateStorage.read(CAFile);
		if(certBytes != null){
			List<X509Certificate> x509Certs = parseCertificates(certBytes);
			_cert = findCertByDomain(x509Certs, certDomain);
		}else{
			TBSdkLog.e("ANet.CertificationValiditor", "getCertification error certs:" + certBytes);
		}
		return _cert;
	}
    
    /**
     * Builds <files dir>/CA.cert from the SDK's shared context. It returns null when that context
     * has not been set, and that null is what gets passed on to CertificateStorage.
     */
    private static File getCertificateFile(){
		File CAFile = null;
		Context context = NetworkSdkSettings.context;
		if(context != null){
			String filePath = context.getFilesDir().getAbsolutePath();
			String cAName = filePath + "/CA.cert";
			CAFile = new File(cAName);
		}else{
			TBSdkLog.d("ANet.CertificationValiditor", "context :" + context);
		}
		return CAFile;
    }
	
    /**
     * Returns the first certificate, in list order, whose subject common name is domain or a
     * name under domain, or null. A null list gives null.
     */
    private static X509Certificate findCertByDomain(List<X509Certificate> x509Certs,String domain){
    	X509Certificate _cert = null;
    	if(x509Certs != null){
    		for(int i = 0;i < x509Certs.size();i++){
    			X509Certificate x509Cert = x509Certs.get(i);
    			if(x509Cert != null && x509Cert.getSubjectDN() != null){
    				String subjectCN = getSubjectCN(x509Cert);
    				// The dot in the suffix test keeps look-alike names out: with domain d, the
    				// names a.d and A.D match but xd does not.
    				if(subjectCN != null && (subjectCN.equalsIgnoreCase(domain)
    						|| subjectCN.toLowerCase(Locale.US).endsWith("." + domain.toLowerCase(Locale.US)))){
    					_cert = x509Cert;
    					break;
    				}
    			}
    		}
    	}
    	return _cert;
    }
    
    private static String getSubjectCN(X509Certificate cert){
    	// getName() gives the RFC 2253 form. The split breaks it at commas and plus signs that are
    	// not preceded by a backslash, so an escaped comma inside a value is kept. For
    	// CN=a.d,O=Org the method returns a.d, matching CN= in any case, and the value keeps any
    	// escape characters it had.
    	String dn = cert.getSubjectX500Principal().getName();
    	for(String rdn : dn.split("(?<!\\\\)[,+]")){
    		if(rdn.regionMatches(true, 0, "CN=", 0, 3)){
    			return rdn.substring(3);
    		}
    	}
    	return null;
    }
    
    /**
     * A null certificate counts as failed. Validity is checked against the device clock at the
     * moment of the call, and both the expired and the not-yet-valid cases give false after
     * logging.
     */
    private static boolean checkDate(X509Certificate _cert){
		boolean dateValidated = false;
		if(_cert != null){
			try {
				_cert.checkValidity( new Date() );
				dateValidated = true;
			} catch (CertificateExpiredException e) {
                dateValidated = false;
                TBSdkLog.e("ANet.CertificationValiditor", "CertificateExpiredException", e);
			} catch (CertificateNotYetValidException e) {
                dateValidated = false;
                TBSdkLog.e("ANet.CertificationValiditor", "CertificateNotYetValidException", e);
			}
		}
		return dateValidated;
    }
    
    
    /**
     * Returns null on any CertificateException, and also when the factory's collection is not a
     * List, so callers treat null as a parse failure. The cast relies on an X.509 factory yielding
     * X509Certificate elements.
     */
    private static List<X509Certificate> parseCertificates(byte[] certs){
        List<X509Certificate> allcerts = null;
        CertificateFactory instance = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
        	instance = CertificateFactory.getInstance("X.509");
            byteArrayInputStream = new ByteArrayInputStream(certs);
        	Collection<? extends Certificate> c = instance.generateCertificates(byteArrayInputStream);
            if (c != null) {
                allcerts = null;
                if (c instanceof List) {
                	allcerts = (List<X509Certificate>)c;
                }
            }
        } catch (CertificateException e2) {
        	e2.printStackTrace();
        } finally {
        	if( byteArrayInputStream != null ) {
        		try {
					byteArrayInputStream.close();
				} catch (IOException e) {
				}
        	}
        }
        return allcerts;
    }
    
	/**
	 * Initialising the default TrustManagerFactory with a null KeyStore loads the platform's
	 * default trust store. The accepted issuers of the first X509TrustManager found become the
	 * result. Any exception leaves the result null.
	 */
	private static X509Certificate[] getTrustedCerts(){
		X509Certificate[] trustedCerts = null;
		try{
			X509TrustManager x509TrustManager = null;
			if (x509TrustManager == null) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore)null);
				final TrustManager[] tms = tmf.getTrustManagers();
				for (int i = 0; i < tms.length; ++i) {
					if (tms[i] instanceof X509TrustManager) {
						x509TrustManager = (X509TrustManager)tms[i];
						break;
					}
				}
			}
			if (x509TrustManager != null) {
				trustedCerts = x509TrustManager.getAcceptedIssuers();
			}
		}catch(Exception e){
			TBSdkLog.e("ANet.CertificationValiditor", "");
		}
		return trustedCerts;
	}
	
	/**
	 * Every trusted certificate becomes an anchor with no name constraints, and revocation
	 * checking is turned off in the parameters. If no anchors were found, PKIXParameters rejects
	 * the empty set, and that exception, like any validation failure, ends in FALSE. TRUE means
	 * only that the validator returned a result without throwing.
	 */
	private static Boolean validateChain(CertPath cp) {
		Boolean isValidate = Boolean.FALSE;
		try {
			X509Certificate[] trustedCerts = getTrustedCerts();
			ArrayList<TrustAnchor> turAnchors = new ArrayList<TrustAnchor>();
			if (trustedCerts != null) {
				for (int i = 0; i < trustedCerts.length; i++) {
					TrustAnchor an = new TrustAnchor(trustedCerts[i], null);
					turAnchors.add(an);
				}
			}
			PKIXParameters params = new PKIXParameters(new HashSet<TrustAnchor>(turAnchors));
			params.setRevocationEnabled(false);
			Security.setProperty("ocsp.enable", "true");
			CertPathValidator cpv = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
			
			PKIXCertPathValidatorResult cpvResult = (PKIXCertPathValidatorResult) cpv.validate(cp, params);
			if (cpvResult != null) {
				isValidate = Boolean.TRUE;
			}
		} catch (Exception e) {
			TBSdkLog.e("ANet.CertificationValiditor", "validateChain exception", e);
		}
		return isValidate;
	}

	/**
	 * The PKIX validator expects the list ordered from the target certificate toward the anchor,
	 * so each certificate's issuer must come after it. Any factory or validation exception returns
	 * FALSE.
	 */
	public static Boolean validateCertList(List<X509Certificate> certList) {
		Boolean isValidate = Boolean.FALSE;
		CertPath cp = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cp = cf.generateCertPath(certList);

			isValidate = validateChain(cp);
		} catch (Exception e) {
			TBSdkLog.e("ANet.CertificationValiditor", "Certificateion Validator error", e);
		}

		return isValidate;

	}
}
