/*
 * Tote barcode scan telegram with code characters 'S','T' whose cstring payload is only the
 * barcode. Encoding passes it to StringUtils.appendString with a width of 52, and decoding trims
 * the whole cstring.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageSTToteBarcodeScanEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected String barcode;

	public RceMessageSTToteBarcodeScanEvent() {
		super('S', 'T');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [barcode=");
		cStringFields.append(barcode);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendString(barcode, 52, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Leading and trailing whitespace is dropped, so getBarcode returns the code without
		// blanks around it.
		barcode = cstring.trim();
	}

	@Override
	public RceMessageSTToteBarcodeScanEvent decode(String str) {
		return (RceMessageSTToteBarcodeScanEvent) super.decode(str);
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
