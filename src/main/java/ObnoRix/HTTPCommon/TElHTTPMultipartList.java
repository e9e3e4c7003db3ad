/*
 * Keeps an ordered list of multipart parts and owns them: parts created here or passed to add and
 * insert are freed by delete, clear and Destroy. Each add helper creates a part, appends it to
 * FParts first and then fills in its form-field, file or content-stream properties, returning the
 * value FParts.add gives. getPart and delete check the index against getCount and throw
 * EElHTTPSError when it is out of range.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.TObject;

public class TElHTTPMultipartList extends  TObject
{
    /**
     * Holds TElHTTPMultipartPart objects; getPart, delete and clear cast items to that type.
     */
    protected ArrayList FParts;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElHTTPMultipartList()  {
        super();
        FParts = new ArrayList();
    }

    public final int getCount()  {
        int result = 0;
        result = FParts.getCount();
        return result;
    }

    public final TElHTTPMultipartPart getPart(int Index)  {
        TElHTTPMultipartPart result = null;
        if ((Index < 0) || (Index >= getCount()))  
            throw(new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).", new Object[] {Index})));
        
        result = (TElHTTPMultipartPart)FParts.getItem(Index);
        return result;
    }

    public void Destroy()  {
        // Parts are freed through clear before the list itself is released.
        clear();
        {
            Object[] tempVar_0 = new Object[] {FParts};
            SBUtils.freeAndNil(tempVar_0);
            FParts = (ArrayList)tempVar_0[0];
        }
        
        super.Destroy();
    }

    public final int addFormField( String FieldName,  String FieldValue)  {
        int result = 0;
        TElHTTPMultipartPart Part = new TElHTTPMultipartPart();
        // The part is already in the list before its fields are set; the same reference is then
        // filled in.
        result = FParts.add(Part);
        Part.setFieldName(FieldName);
        Part.setFieldValue(FieldValue);
        return result;
    }

    public final int addFormFile( String FieldName,  String Filename,  String ContentType,  TElStream FileStream,  boolean CloseStream)  {
        int result = 0;
        TElHTTPMultipartPart Part = new TElHTTPMultipartPart();
        result = FParts.add(Part);
        Part.setFieldName(FieldName);
        Part.setFilename(Filename);
        Part.setContentType(ContentType);
        // The stream and the CloseStream flag are handed to the part as given.
        Part.setStream(FileStream);
        Part.setCloseStream(CloseStream);
        return result;
    }

    public final int addContentStream( String ContentID,  String ContentType, TElStream AStream, boolean CloseStream)  {
        int result = 0;
        TElHTTPMultipartPart Part = new TElHTTPMultipartPart();
        result = FParts.add(Part);
        Part.setContentID(ContentID);
        Part.setContentType(ContentType);
        Part.setStream(AStream);
        Part.setCloseStream(CloseStream);
        return result;
    }

    public final int add()  {
        int result = 0;
        result = FParts.add(new TElHTTPMultipartPart());
        return result;
    }

    public final int add(TElHTTPMultipartPart APart)  {
        int result = 0;
        // A null part is not stored and yields -1.
        if (APart == null)  
            result = -1;
        else 
            result = FParts.add(APart);
        
        return result;
    }

    public final void insert(int Index, TElHTTPMultipartPart APart)  {
        // Index goes straight to FParts without the range check that getPart and delete make.
        FParts.insert(Index, APart);
    }

    public final void delete(int Index)  {
        if ((Index < 0) || (Index >= getCount()))  
            throw(new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).", new Object[] {Index})));
        
        ((TElHTTPMultipartPart)FParts.getItem(Index)).Free();
        // The part is freed before its slot is removed, so delete both drops and destroys it.
        FParts.removeAt(Index);
    }

    public final void clear()  {
        int i = 0;
        int last = FParts.getCount() - 1;
        if (last >= 0) {
            for (i = 0; i <= last; i++) {
                ((TElHTTPMultipartPart)FParts.getItem(i)).Free();
                // Each slot is nulled after its part is freed, and FParts.clear then empties the
                // list; an empty list skips the loop.
                FParts.setItem(i, null);
            }
        }
        
        FParts.clear();
    }

    public static void fpc_init_typed_consts_helper()  {
    }
}
