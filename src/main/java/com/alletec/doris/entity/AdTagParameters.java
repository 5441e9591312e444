/*
 * Value object holding twenty-four string parameters for an ad tag request, each with a getter and
 * a setter. Objects are created only through the package-private constructor and can be changed
 * afterwards through the setters. Equality and hashing cover all twenty-four fields. Null fields
 * count as equal to each other and add 0 to the hash. Because every field has a setter, the
 * equality and hash of an instance change whenever any field changes.
 */
package com.alletec.doris.entity;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;

public class AdTagParameters {
    /**
     * Any of these fields may be null. Nothing in this class validates, parses or trims a value;
     * each one is kept exactly as given.
     */
    private String iu;
    private String custParams;
    private String sz;
    private String url;
    private String descriptionUrl;
    private String tfcd;
    private String ppid;
    private String output;
    private String vpmute;
    private String vpa;
    private String npa;
    private String mpt;
    private String an;
    private String pp;
    private String ptpl;
    private String ptpln;
    private String mpv;
    private String vconp;
    private String ciuSzs;
    private String sessionUpdateUrl;
    private String msid;
    private String rdid;
    private String idtype;
    private String isLat;

    /**
     * The parameters come in a different order from the field declarations: they start iu,
     * custParams, sz, tfcd and end with url. Callers must follow this constructor order, because
     * every parameter is a String and swapping two of them compiles without error.
     */
    AdTagParameters(String iu, String custParams, String sz, String tfcd, String descriptionUrl, String ppid,
                    String ptpl, String ptpln, String ciuSzs, String mpt, String mpv, String npa,
                    String rdid, String idtype, String isLat, String sessionUpdateUrl, String vconp,
                    String vpa, String vpmute, String output, String pp, String msid, String an,
                    String url) {
        this.iu = iu;
        this.custParams = custParams;
        this.sz = sz;
        this.tfcd = tfcd;
        this.descriptionUrl = descriptionUrl;
        this.ppid = ppid;
        this.ptpl = ptpl;
        this.ptpln = ptpln;
        this.ciuSzs = ciuSzs;
        this.mpt = mpt;
        this.mpv = mpv;
        this.npa = npa;
        this.rdid = rdid;
        this.idtype = idtype;
        this.isLat = isLat;
        this.sessionUpdateUrl = sessionUpdateUrl;
        this.vconp = vconp;
        this.vpa = vpa;
        this.vpmute = vpmute;
        this.output = output;
        this.pp = pp;
        this.msid = msid;
        this.an = an;
        this.url = url;
    }

    /**
     * The same instance returns true at once. A null argument or an object of another type fails
     * the instanceof check and gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdTagParameters)) {
            return false;
        }
        // The cast cannot fail after the instanceof check. That check also accepts subclass
        // instances, so a subclass object can equal an AdTagParameters.
        AdTagParameters other = (AdTagParameters) obj;
        // The result is true only when every pair matches, and the first mismatch stops the
        // checks. Util.areEqual treats two nulls as equal.
        return Util.areEqual(iu, other.iu)
                && Util.areEqual(custParams, other.custParams)
                && Util.areEqual(sz, other.sz)
                && Util.areEqual(tfcd, other.tfcd)
                && Util.areEqual(descriptionUrl, other.descriptionUrl)
                && Util.areEqual(ppid, other.ppid)
                && Util.areEqual(ptpl, other.ptpl)
                && Util.areEqual(ptpln, other.ptpln)
                && Util.areEqual(ciuSzs, other.ciuSzs)
                && Util.areEqual(mpt, other.mpt)
                && Util.areEqual(mpv, other.mpv)
                && Util.areEqual(npa, other.npa)
                && Util.areEqual(rdid, other.rdid)
                && Util.areEqual(idtype, other.idtype)
                && Util.areEqual(isLat, other.isLat)
                && Util.areEqual(sessionUpdateUrl, other.sessionUpdateUrl)
                && Util.areEqual(vconp, other.vconp)
                && Util.areEqual(vpa, other.vpa)
                && Util.areEqual(vpmute, other.vpmute)
                && Util.areEqual(output, other.output)
                && Util.areEqual(pp, other.pp)
                && Util.areEqual(msid, other.msid)
                && Util.areEqual(an, other.an)
                && Util.areEqual(url, other.url);
    }

    @Override
    public int hashCode() {
        // Fields are combined in constructor order by multiplying the running result by 31 before
        // each addition, so the same values in different fields give different hashes. Example: if
        // only iu is non-null, with hash h, the 23 later steps each multiply by 31 and add 0,
        // giving h times 31 to the power 23. The arithmetic is int, so it wraps on overflow
        // without error. Equal objects always hash alike, because equals compares the same
        // twenty-four fields.
        int result = hashCodeOrZero(iu);
        result = 31 * result + hashCodeOrZero(custParams);
        result = 31 * result + hashCodeOrZero(sz);
        result = 31 * result + hashCodeOrZero(tfcd);
        result = 31 * result + hashCodeOrZero(descriptionUrl);
        result = 31 * result + hashCodeOrZero(ppid);
        result = 31 * result + hashCodeOrZero(ptpl);
        result = 31 * result + hashCodeOrZero(ptpln);
        result = 31 * result + hashCodeOrZero(ciuSzs);
        result = 31 * result + hashCodeOrZero(mpt);
        result = 31 * result + hashCodeOrZero(mpv);
        result = 31 * result + hashCodeOrZero(npa);
        result = 31 * result + hashCodeOrZero(rdid);
        result = 31 * result + hashCodeOrZero(idtype);
        result = 31 * result + hashCodeOrZero(isLat);
        result = 31 * result + hashCodeOrZero(sessionUpdateUrl);
        result = 31 * result + hashCodeOrZero(vconp);
        result = 31 * result + hashCodeOrZero(vpa);
        result = 31 * result + hashCodeOrZero(vpmute);
        result = 31 * result + hashCodeOrZero(output);
        result = 31 * result + hashCodeOrZero(pp);
        result = 31 * result + hashCodeOrZero(msid);
        result = 31 * result + hashCodeOrZero(an);
        result = 31 * result + hashCodeOrZero(url);
        return result;
    }

    /**
     * Null maps to 0, matching Util.areEqual, which treats two nulls as equal. Two objects with
     * null in the same field therefore still get the same hash.
     */
    private int hashCodeOrZero(@Nullable Object o) {
        return o != null ? o.hashCode() : 0;
    }

    /**
     * Getters return each field as stored, including null. Setters replace a field directly, which
     * also changes equals and hashCode, so an instance used as a key in a hash-based collection
     * must not be changed while it is stored there.
     */
    public String getAn() {
        return an;
    }

    public void setAn(String an) {
        this.an = an;
    }

    public String getCiuSzs() {
        return ciuSzs;
    }

    public void setCiuSzs(String ciuSzs) {
        this.ciuSzs = ciuSzs;
    }

    public String getCustParams() {
        return custParams;
    }

    public void setCustParams(String custParams) {
        this.custParams = custParams;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getIsLat() {
        return isLat;
    }

    public void setIsLat(String isLat) {
        this.isLat = isLat;
    }

    public String getIu() {
        return iu;
    }

    public void setIu(String iu) {
        this.iu = iu;
    }

    public String getMpt() {
        return mpt;
    }

    public void setMpt(String mpt) {
        this.mpt = mpt;
    }

    public String getMpv() {
        return mpv;
    }

    public void setMpv(String mpv) {
        this.mpv = mpv;
    }

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public String getNpa() {
        return npa;
    }

    public void setNpa(String npa) {
        this.npa = npa;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getPpid() {
        return ppid;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getPtpl() {
        return ptpl;
    }

    public void setPtpl(String ptpl) {
        this.ptpl = ptpl;
    }

    public String getPtpln() {
        return ptpln;
    }

    public void setPtpln(String ptpln) {
        this.ptpln = ptpln;
    }

    public String getRdid() {
        return rdid;
    }

    public void setRdid(String rdid) {
        this.rdid = rdid;
    }

    public String getSessionUpdateUrl() {
        return sessionUpdateUrl;
    }

    public void setSessionUpdateUrl(String sessionUpdateUrl) {
        this.sessionUpdateUrl = sessionUpdateUrl;
    }

    public String getSz() {
        return sz;
    }

    public void setSz(String sz) {
        this.sz = sz;
    }

    public String getTfcd() {
        return tfcd;
    }

    public void setTfcd(String tfcd) {
        this.tfcd = tfcd;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVconp() {
        return vconp;
    }

    public void setVconp(String vconp) {
        this.vconp = vconp;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getVpmute() {
        return vpmute;
    }

    public void setVpmute(String vpmute) {
        this.vpmute = vpmute;
    }
}
