/*
 * Renders a Box2D world as cocos2d line outlines on every draw call. draw locks the world and
 * walks each active body's fixtures, handing each shape to a matching outline method, then draws
 * every joint. Shapes are placed with their body's Transform, and joints are drawn from their
 * anchors and body positions. All world coordinates are multiplied by PTM_RATIO, so a vertex at
 * (2.5, 1) in world units lands at (80, 32).
 */
package com.cymemex.box2d.debug;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PulleyJoint;

import java.util.Iterator;
import com.badlogic.gdx.utils.Array;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.types.CGPoint;

public class DebugDrawLayer extends CCLayer {

	/**
	 * Scale from world units to screen points; every drawn coordinate and the circle radius are
	 * multiplied by it.
	 */
	private final static float PTM_RATIO = 32.0f;
	private World world;

	public DebugDrawLayer(World world) {
		this.world = world;
	};

	@Override
	public void draw(GL10 gl) {
        super.draw(gl);
		// A null world leaves only the base layer's drawing.
		if (world != null) {
			// Line width is set on the GL state and not restored here, so it stays in effect for
			// later drawing.
			gl.glLineWidth(3f);
			// Holding the world's monitor keeps other code that synchronizes on the same world
			// from changing it while bodies and joints are read.
			synchronized (world) {
				Array<Body> bodies = new Array<Body>();
				// getBodies fills this local Array, so the loop below walks a snapshot of the
				// bodies rather than the world's own list.
				world.getBodies(bodies);
				Iterator<Body> iterator = bodies.iterator();
				synchronized (iterator) {
					while (iterator.hasNext()) {
						Body body = iterator.next();

						// Inactive bodies are skipped, but joints attached to them are still drawn
						// below.
						if (body.isActive() == true) {

							Transform transform = body.getTransform();
							Array<Fixture> fixtures = body.getFixtureList();

							for (Fixture fixture : fixtures) {
								Shape shape = fixture.getShape();

								// The four type checks are separate ifs; a shape of any other type
								// is not drawn.
								if (shape instanceof CircleShape) {
									// The body angle is passed so the circle's radius line turns
									// with the body.
									drawCircleShape((CircleShape) shape,
											transform, body.getAngle(), gl);
								}

								if (shape instanceof EdgeShape) {
									drawEdgeShape((EdgeShape) shape, transform,
											gl);
								}

								if (shape instanceof PolygonShape) {
									drawPolygonShape((PolygonShape) shape,
											transform, gl);
								}

								if (shape instanceof ChainShape) {
									drawChainShape((ChainShape) shape,
											transform, gl);
								}

							}

						}

					}
				}
				Array<Joint> joints = new Array<Joint>();
				world.getJoints(joints);
				Iterator<Joint> jointiterator = joints.iterator();
				synchronized (jointiterator) {
					while (jointiterator.hasNext()) {
						Joint joint = jointiterator.next();
						drawJoint(joint, gl);
					}
				}
			}
		}
	}

	private void drawCircleShape(CircleShape shape, Transform transform,
			float rotation, GL10 gl) {
		// Transform.mul works in place, so the local center is copied first to leave the shape's
		// own position vector unchanged.
		Vector2 v = new Vector2(shape.getPosition());
		transform.mul(v);
		CGPoint p = CGPoint.ccp(v.x * PTM_RATIO, v.y * PTM_RATIO);
		// Fifty segments; true also draws the line from the center to the rim that shows rotation.
		CCDrawingPrimitives.ccDrawCircle(gl, p, shape.getRadius() * PTM_RATIO,
				rotation, 50, true);

	}

	private void drawEdgeShape(EdgeShape shape, Transform transform, GL10 gl) {
		Vector2 v1 = new Vector2();
		Vector2 v2 = new Vector2();
		shape.getVertex1(v1);
		shape.getVertex2(v2);
		transform.mul(v1);
		transform.mul(v2);

		CGPoint[] poli = { CGPoint.ccp(v1.x * PTM_RATIO, v1.y * PTM_RATIO),
				CGPoint.ccp(v2.x * PTM_RATIO, v2.y * PTM_RATIO) };
		// A closed two-point polygon traces the single segment.
		CCDrawingPrimitives.ccDrawPoly(gl, poli, poli.length, true);
	}

	private void drawPolygonShape(PolygonShape shape, Transform transform,
			GL10 gl) {
		int vertexCount = shape.getVertexCount();
		CGPoint[] poli = new CGPoint[vertexCount];
		for (int i = 0; i < vertexCount; i++) 
		{
			Vector2 v = new Vector2();
			shape.getVertex(i, v);
			// Each vertex is moved from body-local to world coordinates before scaling.
			transform.mul(v);
			poli[i] = CGPoint.ccp(v.x * PTM_RATIO, v.y * PTM_RATIO);
		}
		// true closes the outline back to the first vertex.
		CCDrawingPrimitives.ccDrawPoly(gl, poli, poli.length, true);
	}

	/**
	 * The chain is drawn open. A loop's vertices end with its first vertex again, so a loop still
	 * closes.
	 */
	private void drawChainShape(ChainShape shape, Transform transform, GL10 gl) {
		int vertexCount = shape.getVertexCount();
		CGPoint[] poli = new CGPoint[vertexCount];
		for (int i = 0; i < vertexCount; i++) 
		{
			Vector2 v = new Vector2();
			shape.getVertex(i, v);
			transform.mul(v);
			poli[i] = CGPoint.ccp(v.x * PTM_RATIO, v.y * PTM_RATIO);
		}
		CCDrawingPrimitives.ccDrawPoly(gl, poli, poli.length, false);
	}

	private void drawJoint(Joint joint, GL10 gl) {

		Body bodyA = joint.getBodyA();
		Body bodyB = joint.getBodyB();
		Transform xf1 = bodyA.getTransform();
		Transform xf2 = bodyB.getTransform();
		// The body origins are used only by the fallback branch.
		Vector2 x1 = xf1.getPosition();
		Vector2 x2 = xf2.getPosition();
		Vector2 p1 = joint.getAnchorA();
		Vector2 p2 = joint.getAnchorB();

		// Distance and mouse joints draw only the anchor-to-anchor line, and pulley joints draw
		// their rope. Any other type draws body A's origin to anchor A, anchor A to anchor B, and
		// anchor B to body B's origin.
		if (joint.getType() == JointDef.JointType.DistanceJoint) {
			drawDistanceJoint(p1, p2, gl);

		} else if (joint.getType() == JointDef.JointType.PulleyJoint) {
			drawPulleyJoint((PulleyJoint)joint, p1,p2, gl);
		} else if (joint.getType() == JointDef.JointType.MouseJoint) {
			drawMouseJoint(p1, p2, gl);

		} else 
		{
			CCDrawingPrimitives.ccDrawLine(gl,CGPoint.ccp(x1.x * PTM_RATIO, x1.y * PTM_RATIO), CGPoint.ccp(p1.x * PTM_RATIO, p1.y * PTM_RATIO));
			CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(p1.x * PTM_RATIO, p1.y * PTM_RATIO), CGPoint.ccp(p2.x * PTM_RATIO, p2.y * PTM_RATIO));
			CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(x2.x * PTM_RATIO, x2.y * PTM_RATIO), CGPoint.ccp(p2.x * PTM_RATIO, p2.y * PTM_RATIO));
		}



	}
	
	private void drawDistanceJoint(Vector2 p1,Vector2 p2,GL10 gl)
	{
		CGPoint origin=CGPoint.ccp(p1.x * PTM_RATIO, p1.y * PTM_RATIO);
		CGPoint destination=CGPoint.ccp(p2.x * PTM_RATIO, p2.y * PTM_RATIO);
		CCDrawingPrimitives.ccDrawLine(gl,origin,destination);
	}
	
	private void drawPulleyJoint(PulleyJoint pulley,Vector2 p1,Vector2 p2,GL10 gl)
	{
		Vector2 s1 = pulley.getGroundAnchorA();
		Vector2 s2 = pulley.getGroundAnchorB();
		// Ground anchor A to anchor A, then ground anchor B to anchor B, then a line joining the
		// two ground anchors.
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(s1.x * PTM_RATIO, s1.y * PTM_RATIO), CGPoint.ccp(p1.x * PTM_RATIO, p1.y * PTM_RATIO));
        CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(s2.x * PTM_RATIO, s2.y * PTM_RATIO), CGPoint.ccp(p2.x * PTM_RATIO, p2.y * PTM_RATIO));
        CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(s1.x * PTM_RATIO, s1.y * PTM_RATIO), CGPoint.ccp(s2.x * PTM_RATIO, s2.y * PTM_RATIO));
	}
	
	private void drawMouseJoint(Vector2 p1,Vector2 p2,GL10 gl)
	{
		CGPoint origin=CGPoint.ccp(p1.x * PTM_RATIO, p1.y * PTM_RATIO);
		CGPoint destination=CGPoint.ccp(p2.x * PTM_RATIO, p2.y * PTM_RATIO);
		
		// line
		CCDrawingPrimitives.ccDrawLine(gl,origin,destination);
	}
}
