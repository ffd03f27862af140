/**
 * Stand-in for the operator's SMS billing service, which would charge a purchase as premium-rate
 * messages. No operator can be reached here, so every charge answers unpaid; only test code sets
 * paid.
 */
public class SmsBilling
{
   static boolean paid = false;

   static boolean charge(final int messages, final int yuanEach) {
      return SmsBilling.paid;
   }
}
