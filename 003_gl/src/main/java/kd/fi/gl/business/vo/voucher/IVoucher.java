/*
 * Read-only view of a voucher header: its own id, organization, book type and local currency ids,
 * booked and business dates, source type, and related records fetched by field name.
 */
package kd.fi.gl.business.vo.voucher;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public interface IVoucher {

	long getId();

	long getOrgId();

	long getBookTypeId();

	Date getBookedDate();

	Date getBizDate();

	long getLocalCurId();

	String getSourceType();

	DynamicObject getDynamicObject(String field);

}
