/*
 * Sends an audit entry whose body is a small XML string built by hand. setHeaderParameters adds
 * the default headers plus IsLogin=1. It then rebuilds the body from scratch. If getActiontype()
 * returns 4, the body is <Root><Settings><ActionType>4</ActionType></Settings></Root>. Responses
 * go to the base handling unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

/**
 * <b>InsertAudit_API</b> Insert Audit API method: sends an audit entry with the given action type.
 */
public class InsertAudit_API extends BaseZoolzAPIs
{

	Context mContext;

	String xmlBody = "";


    public InsertAudit_API(Context context)
    {
        super(context, "InsertAudit", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;

    }

    public InsertAudit_API setHeaderParameters(Enumeration.AuditActionTypes action)
    {
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();

		// Reset first so a second call on the same instance does not append a second Root to the
		// old body.
		xmlBody = "";

        addDefaultHeaders();
        headers.put("IsLogin", "1");


		initParentBodyTag("Root");
		initParentBodyTag("Settings");
		addToBody("ActionType", String.valueOf(action.getActiontype()));
		closeBodyTag("Settings");
		closeBodyTag("Root");

        addToHeaders(headers);
		setXmlBody(xmlBody);
		return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse resp) {
        return super.handleSuccessResponse(resp);
    }

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse resp) {
		return super.handleFailedResponse(resp);
	}

	/**
	 * The tag helpers only concatenate, so callers must open and close tags in matching nested
	 * order; nothing checks the balance.
	 */
	private void addToBody(String key, String value)
	{
		xmlBody += "<" + key + ">" + value + "</" + key + ">";
	}

	private void initParentBodyTag(String tag)
	{
		xmlBody += "<" + tag + ">";
	}

	private void closeBodyTag(String tag)
	{
		xmlBody += "</" + tag + ">";
	}

	private void addToBodyWithDataTag(String key, String value)
	{
		xmlBody += "<" + key + "><![CDATA[" + value + "]]></" + key + ">";
	}

}
