// The ad server's reply to an ad poll: the ads for this application. A thrift struct, written by hand
// for libthrift with the field the SDK reads: 1: list<MMAdDownload> adDownloads.
package com.prisadex.thrift;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Holds one list field of a thrift struct and moves it through a TProtocol: read fills the list
 * from the wire, write emits it, and the generic TBase accessors all act on that same list. read
 * takes field 1 only when its wire type is a list and skips every other field, so fields it does
 * not know pass without error. A null list means the field is unset: write then emits only the
 * stop marker, the size getter reports zero and the iterator getter returns null. addToAdDownloads
 * creates the ArrayList on first use, and deepCopy builds its list through it.
 */
public class MMSlotZeroResponse implements TBase<MMSlotZeroResponse, MMSlotZeroResponse._Fields> {
    private static final TStruct STRUCT_DESC = new TStruct("MMSlotZeroResponse");
    /**
     * Field id 1 with wire type LIST; write uses this descriptor, while read checks the same id
     * and type by hand.
     */
    private static final TField AD_DOWNLOADS_FIELD_DESC = new TField("adDownloads", TType.LIST, (short) 1);

    public enum _Fields implements TFieldIdEnum {
        AD_DOWNLOADS;

        public short getThriftFieldId() {
            return 1;
        }

        public String getFieldName() {
            return "adDownloads";
        }
    }

    private List<MMAdDownload> adDownloads;

    public int getAdDownloadsSize() {
        return adDownloads == null ? 0 : adDownloads.size();
    }

    public Iterator<MMAdDownload> getAdDownloadsIterator() {
        // Returns null, not an empty iterator, when the list is unset, so callers need a null
        // check or getAdDownloadsSize first.
        return adDownloads == null ? null : adDownloads.iterator();
    }

    public void addToAdDownloads(MMAdDownload download) {
        if (adDownloads == null)
            adDownloads = new ArrayList<MMAdDownload>();
        adDownloads.add(download);
    }

    public _Fields fieldForId(int fieldId) {
        return fieldId == 1 ? _Fields.AD_DOWNLOADS : null;
    }

    /**
     * With a single field the argument is not consulted: set means the list is non-null, even when
     * it is empty.
     */
    public boolean isSet(_Fields field) {
        return adDownloads != null;
    }

    public Object getFieldValue(_Fields field) {
        return adDownloads;
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
        adDownloads = (List<MMAdDownload>) value;
    }

    public MMSlotZeroResponse deepCopy() {
        MMSlotZeroResponse copy = new MMSlotZeroResponse();
        // An unset list gives a copy whose list stays null because addToAdDownloads is never
        // reached; a set but empty list also comes back null in the copy.
        for (int i = 0; i < getAdDownloadsSize(); i++)
            copy.addToAdDownloads(adDownloads.get(i).deepCopy());
        return copy;
    }

    public void clear() {
        adDownloads = null;
    }

    public int compareTo(MMSlotZeroResponse other) {
        // Unset sorts before set, since Boolean.compare(false, true) is -1; two unset lists give
        // 0, and only when both are set are the elements compared through TBaseHelper.
        int c = Boolean.compare(adDownloads != null, other.adDownloads != null);
        return c != 0 || adDownloads == null ? c : TBaseHelper.compareTo(adDownloads, other.adDownloads);
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP)
                break;
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // The list is presized from the count in the list header, and each element is read
                // as a nested MMAdDownload struct.
                adDownloads = new ArrayList<MMAdDownload>(list.size);
                for (int i = 0; i < list.size; i++) {
                    MMAdDownload download = new MMAdDownload();
                    download.read(iprot);
                    adDownloads.add(download);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (adDownloads != null) {
            oprot.writeFieldBegin(AD_DOWNLOADS_FIELD_DESC);
            // The header declares STRUCT elements and the exact count, which read uses to know how
            // many structs follow.
            oprot.writeListBegin(new TList(TType.STRUCT, adDownloads.size()));
            for (MMAdDownload download : adDownloads)
                download.write(oprot);
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct; read's loop breaks on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
