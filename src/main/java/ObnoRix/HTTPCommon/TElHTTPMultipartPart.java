/*
 * Holds one part's form field name and value, file name, content type, content ID and optional
 * stream, each behind a plain getter and setter over a protected field. The strings start empty
 * and the stream starts null. CloseStream decides who owns the stream: with it set, Destroy frees
 * the stream; without it, the stream stays the caller's.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.TObject;

/**
 * One part of a multipart body: a form field, a file or a content stream. With CloseStream set,
 * freeing the part frees its stream.
 */
public class TElHTTPMultipartPart extends TObject
{
	protected String FFieldName = "";
	protected String FFieldValue = "";
	protected String FFilename = "";
	protected String FContentType = "";
	protected String FContentID = "";
	protected TElStream FStream;
	protected boolean FCloseStream;

	@Override
	public void Destroy()
	{
		// Only an owned stream is freed; a stream added with CloseStream false outlives the part,
		// as the multipart list tests check.
		if (FCloseStream)
		{
			// The one-slot box lets freeAndNil replace the reference, and the result is written
			// back so FStream never keeps a freed stream.
			Object[] streamBox = new Object[] {FStream};
			SBUtils.freeAndNil(streamBox);
			FStream = (TElStream)streamBox[0];
		}
		super.Destroy();
	}

	public String getFieldName()
	{
		String result;
		result = FFieldName;
		return result;
	}

	public void setFieldName(String Value)
	{
		FFieldName = Value;
	}

	public String getFieldValue()
	{
		String result;
		result = FFieldValue;
		return result;
	}

	public void setFieldValue(String Value)
	{
		FFieldValue = Value;
	}

	public String getFilename()
	{
		String result;
		result = FFilename;
		return result;
	}

	public void setFilename(String Value)
	{
		FFilename = Value;
	}

	public String getContentType()
	{
		String result;
		result = FContentType;
		return result;
	}

	public void setContentType(String Value)
	{
		FContentType = Value;
	}

	public String getContentID()
	{
		String result;
		result = FContentID;
		return result;
	}

	public void setContentID(String Value)
	{
		FContentID = Value;
	}

	public TElStream getStream()
	{
		TElStream result;
		result = FStream;
		return result;
	}

	public void setStream(TElStream Value)
	{
		FStream = Value;
	}

	public boolean getCloseStream()
	{
		boolean result;
		result = FCloseStream;
		return result;
	}

	public void setCloseStream(boolean Value)
	{
		FCloseStream = Value;
	}
}
