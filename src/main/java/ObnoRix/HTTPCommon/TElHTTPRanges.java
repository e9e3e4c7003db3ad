/*
 * Stores HTTP ranges as start/end pairs in one flat long array, returning -2 for an index beyond
 * the pairs held. setRangeCount sizes the array and resets every slot, after which the start and
 * end setters fill pairs in place, ignoring writes past the count. assign copies another
 * instance's array, and clone_2 builds a new instance through assign.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElHTTPRanges extends TObject
{
    // Start/end pairs: range N occupies slots 2N and 2N+1; -2 marks an unset value
    protected long[] FContainer;

    static {
        fpc_init_typed_consts_helper();
    }

    public final int getRangeCount()  {
        int result = 0;
        // Two slots per range, so a 6-slot array gives 3 and a null array gives 0.
        result = (FContainer != null ? FContainer.length : 0) >>> 1;
        return result;
    }

    public final long getRangeEnd(int Index)  {
        long result = 0;
        // Index 1 with 4 slots: 2 < 4, so slot 3 is returned; Index 2 gives -2.
        if ((Index << 1) >= (FContainer != null ? FContainer.length : 0))  
            result = -2;
        else 
            result = FContainer[(Index << 1) + 1];
        
        return result;
    }

    public final long getRangeStart(int Index)  {
        long result = 0;
        if ((Index << 1) >= (FContainer != null ? FContainer.length : 0))  
            result = -2;
        else 
            result = FContainer[Index << 1];
        
        return result;
    }

    public final void setRangeCount(int Value)  {
        int i = 0;
        // Value 2 yields 4 slots all set to -2, so earlier pairs are lost; a Value of 0 or less
        // leaves the array as it was.
        if (Value > 0)  {
            FContainer = (long[])system.fpc_setlength_dynarr_generic(FContainer, new long[Value << 1], false, true);
            for (i = 0; i <= ((Value << 1) - 1); i++) 
                FContainer[i] = -2;
        }
    }

    public final void setRangeEnd(int Index, long Value)  {
        // A write to an index beyond the current count is silently dropped; call setRangeCount
        // first.
        if ((Index << 1) < (FContainer != null ? FContainer.length : 0))  {
            FContainer[(Index << 1) + 1] = Value;
        }
    }

    public final void setRangeStart(int Index, long Value)  {
        if ((Index << 1) < (FContainer != null ? FContainer.length : 0))  {
            FContainer[Index << 1] = Value;
        }
    }

    public void Destroy()  {
        {
            long[][] tempVar_0 = new long[][] {FContainer};
            SBUtils.releaseArray(tempVar_0);
            FContainer = tempVar_0[0];
        }
        super.Destroy();
    }

    public final void assign(TObject Source)  {
        int len = 0;
        // Source is cast without a type check, so it must be a TElHTTPRanges.
        len = (((TElHTTPRanges)Source).FContainer != null ? ((TElHTTPRanges)Source).FContainer.length : 0);
        FContainer = (long[])system.fpc_setlength_dynarr_generic(FContainer, new long[len], false, true);
        if (len > 0)  {
            // The count is in bytes, 8 per long: 4 slots move 32 bytes. An empty source leaves a
            // zero-length array and moves nothing.
            SBUtils.sbMove(((TElHTTPRanges)Source).FContainer, 0, FContainer, 0, len << 3);
        }
    }

    public final TObject clone_2()  {
        TElHTTPRanges result = null;
        result = new TElHTTPRanges();
        result.assign(this);
        return result;
    }

    public static void fpc_init_typed_consts_helper()  {
    }
}
