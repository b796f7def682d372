/*
 * Holds a Teelt's ID, name and optional center point, and can cache its distance to a given
 * position. calculateDistance fills that cache with the flat approximation in
 * CalculateDistanceBetweenCoordinates. toString and getCalculatedDistance read the cache, falling
 * back to the bare name or to zero until a distance has been computed.
 */
package be.solbetix.timeapp.Models.Teelt;

public class Teelt {
    @Override
    public String toString(){
        // Before calculateDistance runs, only the name is shown; afterwards the kilometres are
        // rounded to whole metres, so 1.11206 km gives "Name [1112 m]".
        if(this.calculatedDistance == null){
            return TeeltName;
        }

        return TeeltName + " [" +Math.round( calculatedDistance * 1000) + " m]";
    }

    private int TeeltId;

    public int getTeeltId() {
        return TeeltId;
    }

    private String TeeltName;

    public String getTeeltName() {
        return TeeltName;
    }

    private boolean HasCenterPoint;

    public boolean isHasCenterPoint() {
        return HasCenterPoint;
    }

    private double CenterLatitude;
    private double CenterLongitude;

    public double getCenterLatitude() {
        return CenterLatitude;
    }

    public double getCenterLongitude() {
        return CenterLongitude;
    }

    public void setTeeltId(int teeltId) {
        TeeltId = teeltId;
    }

    public void setTeeltName(String teeltName) {
        TeeltName = teeltName;
    }

    public void setHasCenterPoint(boolean hasCenterPoint) {
        HasCenterPoint = hasCenterPoint;
    }

    public void setCenterLatitude(double centerLatitude) {
        CenterLatitude = centerLatitude;
    }

    public void setCenterLongitude(double centerLongitude) {
        CenterLongitude = centerLongitude;
    }

    /**
     * Uses the stored center even when HasCenterPoint is false; in that case the center is
     * whatever was last set, or 0,0 if it was never set.
     */
    public void calculateDistance(double currentLatitude, double currentLongitude){
        calculatedDistance= CalculateDistanceBetweenCoordinates(CenterLatitude, CenterLongitude, currentLatitude, currentLongitude);
    }

    private Double calculatedDistance;

    public double getCalculatedDistance() {
        return calculatedDistance == null ? 0 : calculatedDistance;
    }

    /**
     * Scales degree differences by 69.1 miles per degree and divides latitude by 57.3 to
     * approximate radians, then converts miles to km. For example, latitude 51.00 to 51.01 at
     * equal longitude gives 0.691 mi, about 1.112 km.
     */
    public static double CalculateDistanceBetweenCoordinates(double lat1, double long1, double lat2, double long2) {
        double degToKm = 69.1;
        double degreeToRadian = 57.3;

        //calculate difference in miles
        double latDiff = (lat2 - lat1) * degToKm;
        double longDiff = (long2 - long1) * degToKm;

        //multiply the long difference by a factor dependant on the latitude
        longDiff = longDiff * Math.cos(lat1 / degreeToRadian);

        // Pythagorean Theorem to caculate Distance (in miles)
        double distance = Math.sqrt(latDiff * latDiff + longDiff * longDiff);

        //Convert distance in miles to KM
        distance = distance * 1.609344;

        return distance;
    }
}
