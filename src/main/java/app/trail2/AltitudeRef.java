/*
 * Value pair of a name and an integer altitude, with equality, hashing and text form all built
 * from both fields.
 */
package app.trail2;

public final class AltitudeRef
{
    public final String name;
    public final int altitude;
    public AltitudeRef(String s, int i)
    {
        this.name = s;
        this.altitude = i;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag;
        if(obj != this)
        {
            if(obj instanceof AltitudeRef)
            {
                AltitudeRef other = (AltitudeRef)obj;
                if(name.equals(other.name) && altitude == other.altitude)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
            } else
            {
                flag = false;
            }
        } else
        {
            flag = true;
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        // Adds the altitude to the name's hash times 31, so name "A" (hash 65) with altitude 100
        // gives 65*31+100 = 2115; name must be non-null here and in equals.
        return Integer.hashCode(altitude) + name.hashCode() * 31;
    }

    @Override
    public final String toString()
    {
        // The text starts with AltitudeRef(name=...; the builder, the altitude and the closing
        // parenthesis go to a helper to finish it.
        return com.umeng.analytics.pro.A_2.l((new StringBuilder()).append("AltitudeRef(name=").append(name).append(", altitude="), altitude, ")");
    }
}
