package oracle.eclipse.tools.common.ui.diagram.routers;

//--------------------------------------------------------------------------
// Solvers for simple equations of at most cubic order.
//--------------------------------------------------------------------------
public class Solver
{
  //--------------------------------------------------------------------------
  // Solve Ax^3 + Bx^2 + Cx + D.
  //--------------------------------------------------------------------------

  public static int solve3(double[] coeff, double[] roots)
  {

    // coeff[i] is the coefficient of x^i; roots needs room for three values, and the return value
    // says how many were written.
    double a = coeff[3];
    double b = coeff[2];
    double c = coeff[1];
    double d = coeff[0];

    // A leading coefficient within 1e-7 of zero drops the equation to the quadratic case.
    if (AEQ0(a))
      return solve2(coeff, roots);

  //
  // Real cube roots.
  //
  double q, b_over_3a, c_over_a, d_over_a;
  double A, B;
  int j;

  //
  // Divide by leading coefficient, reduce to x^3 + Bx^2 + Cx + D.
  //
  b_over_3a = b/(3*a);
  c_over_a = c/a;
  d_over_a = d/a;
  //
  // Compute intermediate constants.
  //
  q = b_over_3a*b_over_3a;
  // q and A describe the reduced cubic in t, with x = t - b/3a; for x^3-6x^2+11x-6 this gives
  // b_over_3a=-2, q=0, A=-1/3, B=-4/27.
  q = 2*b_over_3a*q - b_over_3a*c_over_a + d_over_a;

  A = c_over_a/3 - b_over_3a*b_over_3a;

  B = q*q + 4*A*A*A;

  if (B < 0) {
    double r, theta, temp;
    //
    // Three real roots exist.

    r = 0.5*Math.sqrt(-B + q*q);

    // Trigonometric form; in that example it gives t = 1, -1, 0, shifted to 3, 1, 2, so the roots
    // come out unsorted.
    theta = Math.atan2(Math.sqrt(-B),-q);

    temp = 2*Math.cbrt(r);

    roots[0] = temp*Math.cos(theta/3);
    roots[1] = temp*Math.cos((theta + Math.PI + Math.PI)/3);
    roots[2] = temp*Math.cos((theta - Math.PI - Math.PI)/3);

    // Fall through, add -b/3a to each root.
    j = 3;
  } else {
    double alpha;
    double beta;
    //
    // One real root exists.

    alpha = 0.5*(Math.sqrt(B)-q);
    beta = -q - alpha;

    roots[0] = Math.cbrt(alpha) + Math.cbrt(beta);
    // Exact comparison: only B equal to zero reaches the repeated-root branch.
    if (B > 0) {

      j = 1;        // Fall through, add -b/3a to root.

    } else {
      //
      // Two real roots, multiplicity 2.
      //
      roots[1] = roots[2] = -0.5*roots[0];
      j = 3;
    }
  }
  //
  // Add "-b/3a" to each root.
  //
  for (int i = 0; i < j; i++)
    roots[i] -= b_over_3a;

  return j;
}

  //--------------------------------------------------------------------------
  // Solve Ax^2 + Bx + C.
  //--------------------------------------------------------------------------

  public static int solve2(double[] coeff, double[] roots)
  {

    double a = coeff[2];
    double b = coeff[1];
    double c = coeff[0];

    if (AEQ0(a))
      return solve1(coeff, roots);

  double b_over_2a, c_over_a, q;

  b_over_2a = b/(2*a);
  c_over_a = c/a;
  q = b_over_2a*b_over_2a - c_over_a;

  if (q < 0)
    return 0;

  if (q == 0) {
    roots[0] = -b_over_2a;
    return 1;
  }

  roots[0] = -b_over_2a + Math.sqrt(q);

  // The second root comes from the root sum -b/a, avoiding a second square root; x^2-3x+2 gives 2,
  // then 1.
  roots[1] = -2*b_over_2a - roots[0];

  return 2;
}

  //--------------------------------------------------------------------------
  // Solve Ax + B.
  //--------------------------------------------------------------------------

  public static int solve1(double[] coeff, double[] roots)
  {

    double a = coeff[1];
    double b = coeff[0];

  // Returns 4 when every x solves it, which callers must tell apart from a root count.
  if (AEQ0(a))
    if (AEQ0(b))
      return 4;                // Everything is a root.
    else
      return 0;

  roots[0] = -b/a;

  return 1;
}

  private static boolean AEQ0(double x)
  {
    // Absolute tolerance, not scaled by the size of the other coefficients.
    if (x < 0.0000001 && x > -0.0000001)
      return true;
    return false;
  }  // be absolute equal 0
}
