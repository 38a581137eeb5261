/*
 * Defines three protobuf-nano messages for statistics uploads: EventBatch carries a name, a value,
 * a list of EventItem records and an optional EventInfo, and each EventItem carries strings plus a
 * list of key/value EventParam pairs. Every message pairs writeTo with computeSerializedSize,
 * which must skip and count exactly the same fields, because a parent writes the nested size as a
 * length prefix before the bytes. mergeFrom reads tags until zero, keeps the last value of a
 * repeated string field, appends repeated messages and skips unknown fields. An empty string means
 * unset: it is never written and reads back as empty.
 */
package com.jalmelio.sdk.statistics.event.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface StatisticsProto {

    /**
     * Ten optional string fields, numbered in the order writeTo lists them, which differs from the
     * declaration order: name 1, version 2, channel 3, model 4, osVersion 5, carrier 6, region 7,
     * locale 8, brand 9, userId 10.
     */
    final class EventInfo extends MessageNano {
        public String name;
        public String brand;
        public String channel;
        public String model;
        public String version;
        public String userId;
        public String locale;
        public String region;
        public String carrier;
        public String osVersion;

        /**
         * Starting from clear means no field is null; writeTo and computeSerializedSize call
         * equals on every string, so assigning null to any of them makes serialization throw
         * NullPointerException.
         */
        public EventInfo() {
            clear();
        }

        public EventInfo clear() {
            name = version = channel = model = osVersion = carrier = region = locale = brand = userId = "";
            // Marks the cached size as not computed, so the next size query recomputes it instead
            // of returning a value from before the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Empty strings are the unset state and are left out; a reader that starts from clear
            // gets them back as empty.
            if (!name.equals("")) {
                output.writeString(1, name);
            }
            if (!version.equals("")) {
                output.writeString(2, version);
            }
            if (!channel.equals("")) {
                output.writeString(3, channel);
            }
            if (!model.equals("")) {
                output.writeString(4, model);
            }
            if (!osVersion.equals("")) {
                output.writeString(5, osVersion);
            }
            if (!carrier.equals("")) {
                output.writeString(6, carrier);
            }
            if (!region.equals("")) {
                output.writeString(7, region);
            }
            if (!locale.equals("")) {
                output.writeString(8, locale);
            }
            if (!brand.equals("")) {
                output.writeString(9, brand);
            }
            if (!userId.equals("")) {
                output.writeString(10, userId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must test the same conditions as writeTo: a parent stores this number as the length
            // prefix before the bytes, so any mismatch corrupts the enclosing message.
            int size = super.computeSerializedSize();
            if (!name.equals("")) {
                // computeStringSize counts the tag, the length varint and the UTF-8 bytes, so a
                // name of "ab" adds 1 + 1 + 2 = 4.
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (!version.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, version);
            }
            if (!channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, channel);
            }
            if (!model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, model);
            }
            if (!osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, osVersion);
            }
            if (!carrier.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, carrier);
            }
            if (!region.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, region);
            }
            if (!locale.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, locale);
            }
            if (!brand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, brand);
            }
            if (!userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, userId);
            }
            return size;
        }

        @Override
        public EventInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag returns 0 at the end of the input or of the current nested message's
                // limit, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Each tag is the field number shifted left by three plus wire type 2 for
                    // length-delimited data: field 1 gives 10, field 2 gives 18, up to field 10
                    // giving 82.
                    case 10:
                        // A field seen twice keeps the later value, since each read overwrites the
                        // previous one.
                        name = input.readString();
                        break;
                    case 18:
                        version = input.readString();
                        break;
                    case 26:
                        channel = input.readString();
                        break;
                    case 34:
                        model = input.readString();
                        break;
                    case 42:
                        osVersion = input.readString();
                        break;
                    case 50:
                        carrier = input.readString();
                        break;
                    case 58:
                        region = input.readString();
                        break;
                    case 66:
                        locale = input.readString();
                        break;
                    case 74:
                        brand = input.readString();
                        break;
                    case 82:
                        userId = input.readString();
                        break;
                    default:
                        // parseUnknownField skips a field with no case here and returns false on
                        // an end-group tag, which stops parsing with whatever was read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fields by number: type 1, params 2 as a repeated nested EventParam, time 3, page 4, source
     * 5, action 6, label 7, tag 8; each string is omitted when empty.
     */
    final class EventItem extends MessageNano {
        public String type;
        public EventParam[] params;
        public String time;
        public String page;
        public String source;
        public String action;
        public String label;
        public String tag;

        /**
         * Key/value pair: key is field 1 (tag 10) and value is field 2 (tag 18), both left out
         * when empty.
         */
        public static final class EventParam extends MessageNano {
            private static volatile EventParam[] cachedParams;
            public String key;
            public String value;

            /**
             * Returns one shared zero-length array used as the default params of every EventItem;
             * the volatile field with a second check inside the lock creates it only once across
             * threads. Being empty, nothing can be stored in it, and mergeFrom replaces it rather
             * than filling it.
             */
            public static EventParam[] getCachedParams() {
                if (cachedParams == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (cachedParams == null) {
                            cachedParams = new EventParam[0];
                        }
                    }
                }
                return cachedParams;
            }

            public EventParam() {
                clear();
            }

            public EventParam clear() {
                key = value = "";
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                if (!key.equals("")) {
                    output.writeString(1, key);
                }
                if (!value.equals("")) {
                    output.writeString(2, value);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!key.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, key);
                }
                if (!value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, value);
                }
                return size;
            }

            @Override
            public EventParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        return this;
                    }
                    // Same tag scheme as EventInfo; an unmatched tag falls to parseUnknownField,
                    // and false from it ends the read.
                    if (tag == 10) {
                        key = input.readString();
                    } else if (tag == 18) {
                        value = input.readString();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
            }
        }

        private static volatile EventItem[] cachedItems;

        public static EventItem[] getCachedItems() {
            if (cachedItems == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (cachedItems == null) {
                        cachedItems = new EventItem[0];
                    }
                }
            }
            return cachedItems;
        }

        public EventItem() {
            clear();
        }

        public EventItem clear() {
            type = time = page = source = action = label = tag = "";
            // Resets params to the shared empty array, so an item with no parameters holds a
            // zero-length array, not null.
            params = EventParam.getCachedParams();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!type.equals("")) {
                output.writeString(1, type);
            }
            // Each non-null entry becomes its own field-2 record in array order; null slots are
            // skipped, and an empty or null array writes nothing.
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    // Inside this loop the local tag is an EventParam hiding the String field of
                    // the same name; after the loop, tag means the field again.
                    EventParam tag = params[i];
                    if (tag != null) {
                        output.writeMessage(2, tag);
                    }
                }
            }
            if (!time.equals("")) {
                output.writeString(3, time);
            }
            if (!page.equals("")) {
                output.writeString(4, page);
            }
            if (!source.equals("")) {
                output.writeString(5, source);
            }
            if (!action.equals("")) {
                output.writeString(6, action);
            }
            if (!label.equals("")) {
                output.writeString(7, label);
            }
            if (!tag.equals("")) {
                output.writeString(8, tag);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, type);
            }
            // Counts exactly the non-null entries that writeTo writes.
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    EventParam param = params[i];
                    if (param != null) {
                        // computeMessageSize adds the tag, the length prefix and the nested
                        // message's own size.
                        size += CodedOutputByteBufferNano.computeMessageSize(2, param);
                    }
                }
            }
            if (!time.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, time);
            }
            if (!page.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, page);
            }
            if (!source.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, source);
            }
            if (!action.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, action);
            }
            if (!label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, label);
            }
            if (!tag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, tag);
            }
            return size;
        }

        @Override
        public EventItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // This int tag hides the String field tag for the whole method, which is why field
                // 8 is assigned through this.tag.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    type = input.readString();
                } else if (tag == 18) {
                    // Append all consecutive entries of the repeated field to the existing ones
                    int i = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    // getRepeatedFieldArrayLength has counted the run of consecutive field-2
                    // entries, starting with the one just tagged, and restored the read position.
                    // The int variable tag is then reused as the next write index, starting after
                    // the existing params so they are kept. Example: with 2 existing entries and a
                    // run of 3 in the input, newArray has 5 slots, slots 0 and 1 are copied, and
                    // slots 2 to 4 are read.
                    tag = params == null ? 0 : params.length;
                    EventParam[] newArray = new EventParam[(tag + i)];
                    if (tag != 0) {
                        System.arraycopy(params, 0, newArray, 0, tag);
                    }
                    // Every entry but the last is followed by readTag, which consumes the next
                    // field-2 tag of the run; the last is read alone so the tag after the run is
                    // left for the outer loop's readTag.
                    while (tag < newArray.length - 1) {
                        newArray[tag] = new EventParam();
                        input.readMessage(newArray[tag]);
                        input.readTag();
                        tag++;
                    }
                    newArray[tag] = new EventParam();
                    input.readMessage(newArray[tag]);
                    // Assigning a new array leaves the shared empty default untouched.
                    params = newArray;
                } else if (tag == 26) {
                    time = input.readString();
                } else if (tag == 34) {
                    page = input.readString();
                } else if (tag == 42) {
                    source = input.readString();
                } else if (tag == 50) {
                    action = input.readString();
                } else if (tag == 58) {
                    label = input.readString();
                } else if (tag == 66) {
                    // this.tag is needed because the local int named tag hides the field.
                    this.tag = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Decodes a complete byte array into a fresh EventItem; malformed or truncated data raises
         * InvalidProtocolBufferNanoException instead of returning a partial item.
         */
        public static EventItem parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EventItem(), data);
        }
    }

    /**
     * Top-level upload unit: eventName is field 1, eventValue field 2, items field 3 as repeated
     * EventItem, and extra field 4 as a single EventInfo.
     */
    final class EventBatch extends MessageNano {
        public String eventName;
        public String eventValue;
        public EventItem[] items;
        public EventInfo extra;

        public EventBatch() {
            clear();
        }

        public EventBatch clear() {
            eventName = eventValue = "";
            items = EventItem.getCachedItems();
            // Unlike the strings, extra marks absence with null, and nothing is written for it
            // then.
            extra = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!eventName.equals("")) {
                output.writeString(1, eventName);
            }
            if (!eventValue.equals("")) {
                output.writeString(2, eventValue);
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    EventItem item = items[i];
                    if (item != null) {
                        output.writeMessage(3, item);
                    }
                }
            }
            // A non-null extra is written even when all its strings are empty, as a tag plus a
            // zero length (2 bytes), and it then reads back as a non-null EventInfo.
            if (extra != null) {
                output.writeMessage(4, extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!eventName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, eventName);
            }
            if (!eventValue.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, eventValue);
            }
            // Must mirror writeTo entry for entry so the size matches the bytes written.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    EventItem item = items[i];
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, item);
                    }
                }
            }
            if (extra != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, extra);
            }
            return size;
        }

        @Override
        public EventBatch mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    eventName = input.readString();
                } else if (tag == 18) {
                    eventValue = input.readString();
                } else if (tag == 26) {
                    // Append all consecutive entries of the repeated field to the existing ones
                    int i = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    // Same append scheme as EventItem params: tag becomes the write index after
                    // the existing items, and the last item is read without consuming the tag that
                    // follows it.
                    tag = items == null ? 0 : items.length;
                    EventItem[] newArray = new EventItem[(tag + i)];
                    if (tag != 0) {
                        System.arraycopy(items, 0, newArray, 0, tag);
                    }
                    while (tag < newArray.length - 1) {
                        newArray[tag] = new EventItem();
                        input.readMessage(newArray[tag]);
                        input.readTag();
                        tag++;
                    }
                    newArray[tag] = new EventItem();
                    input.readMessage(newArray[tag]);
                    items = newArray;
                } else if (tag == 34) {
                    // A second field-4 record merges into the existing extra instead of replacing
                    // it, so a non-empty string in the later record overwrites the earlier value
                    // and the other fields remain.
                    if (extra == null) {
                        extra = new EventInfo();
                    }
                    input.readMessage(extra);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

}
