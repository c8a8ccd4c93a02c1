// One ad of the ad server's reply: its control plist (the ad's settings as text) and the URL of its
// zipped creative bundle. A thrift struct, written by hand for libthrift with the fields the SDK reads:
// 1: string adControlPlist, 2: string bundleURL.
package com.prisadex.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A null field means unset, and isSet, compareTo and write all go by that.
 */
public class MMAdDownload implements TBase<MMAdDownload, MMAdDownload._Fields> {
    private static final TStruct STRUCT_DESC = new TStruct("MMAdDownload");
    private static final TField AD_CONTROL_PLIST_FIELD_DESC = new TField("adControlPlist", TType.STRING, (short) 1);
    private static final TField BUNDLE_URL_FIELD_DESC = new TField("bundleURL", TType.STRING, (short) 2);

    /**
     * Ids 1 and 2 must match the TField descriptors above, which write uses, and the ids read and
     * fieldForId accept, so a new field needs all of them changed together.
     */
    public enum _Fields implements TFieldIdEnum {
        AD_CONTROL_PLIST((short) 1, "adControlPlist"), BUNDLE_URL((short) 2, "bundleURL");

        private final short id;
        private final String name;

        _Fields(short id, String name) {
            this.id = id;
            this.name = name;
        }

        public short getThriftFieldId() {
            return id;
        }

        public String getFieldName() {
            return name;
        }
    }

    private String adControlPlist;
    private String bundleURL;

    public MMAdDownload() {
    }

    public MMAdDownload(String adControlPlist, String bundleURL) {
        this.adControlPlist = adControlPlist;
        this.bundleURL = bundleURL;
    }

    public String getAdControlPlist() {
        return adControlPlist;
    }

    public String getBundleURL() {
        return bundleURL;
    }

    /**
     * Any other id gives null, so fieldForId(3) is null.
     */
    public _Fields fieldForId(int fieldId) {
        return fieldId == 1 ? _Fields.AD_CONTROL_PLIST : fieldId == 2 ? _Fields.BUNDLE_URL : null;
    }

    public boolean isSet(_Fields field) {
        return getFieldValue(field) != null;
    }

    /**
     * Anything but AD_CONTROL_PLIST, null included, selects bundleURL.
     */
    public Object getFieldValue(_Fields field) {
        return field == _Fields.AD_CONTROL_PLIST ? adControlPlist : bundleURL;
    }

    /**
     * As in getFieldValue, any field but AD_CONTROL_PLIST sets bundleURL; a value that is not a
     * String throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        if (field == _Fields.AD_CONTROL_PLIST)
            adControlPlist = (String) value;
        else
            bundleURL = (String) value;
    }

    /**
     * Strings are immutable, so sharing them still gives a copy that changes apart from this one.
     */
    public MMAdDownload deepCopy() {
        return new MMAdDownload(adControlPlist, bundleURL);
    }

    public void clear() {
        adControlPlist = null;
        bundleURL = null;
    }

    /**
     * Orders by whether adControlPlist is set, unset first since Boolean.compare puts false before
     * true, then by its text, then the same two steps for bundleURL; a null plist against "a"
     * gives a negative result before bundleURL is looked at.
     */
    public int compareTo(MMAdDownload other) {
        int c = Boolean.compare(adControlPlist != null, other.adControlPlist != null);
        if (c == 0 && adControlPlist != null)
            c = TBaseHelper.compareTo(adControlPlist, other.adControlPlist);
        if (c == 0)
            c = Boolean.compare(bundleURL != null, other.bundleURL != null);
        if (c == 0 && bundleURL != null)
            c = TBaseHelper.compareTo(bundleURL, other.bundleURL);
        return c;
    }

    /**
     * Loops until the STOP marker that write ends with; a field that appears twice keeps the later
     * value.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP)
                break;
            // The type is checked with the id, so a field 1 or 2 of another type, or any unknown
            // field, is skipped and the rest of the reply still parses.
            if (field.type == TType.STRING && (field.id == 1 || field.id == 2))
                setFieldValue(fieldForId(field.id), iprot.readString());
            else
                TProtocolUtil.skip(iprot, field.type);
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Unset fields are left out of the output entirely, so reading it back leaves them null.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (adControlPlist != null) {
            oprot.writeFieldBegin(AD_CONTROL_PLIST_FIELD_DESC);
            oprot.writeString(adControlPlist);
            oprot.writeFieldEnd();
        }
        if (bundleURL != null) {
            oprot.writeFieldBegin(BUNDLE_URL_FIELD_DESC);
            oprot.writeString(bundleURL);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
