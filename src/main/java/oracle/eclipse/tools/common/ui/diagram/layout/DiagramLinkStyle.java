package oracle.eclipse.tools.common.ui.diagram.layout;

/**
 * Chooses how connections between nodes are drawn.
 */
public enum DiagramLinkStyle
{
	/**
	 * Display the links using an arc.
	 */
	SplineLinkStyle,
	
	/**
	 * Display the links as straight lines connecting the end-points of the links.
	 */
	StraightLinkStyle,
	
	/**
	 * Display the links as Orthogonal lines.
	 */
	OrthogonalLinkStyle
}
