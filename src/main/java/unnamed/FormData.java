package unnamed;

/**
 * Container for a form data.
 */
public final class FormData 
{
   /**
    * Plain data holder with public fields; none of them has a default value.
    */
   public String label;
   public String value;
   public String[] options;
}
