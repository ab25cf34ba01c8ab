// Stand-in for the phone's JSR 179 location API, which no registry serves.
package javax.microedition.location;

public class Criteria
{
}
