/*
 * A cocos2d sprite paired with a dynamic Box2D circle body represents one drop of liquid, followed
 * by a fading trail of LiquidElement sprites. Each frame synchronizeTheBody copies the position
 * between sprite and body, records a trail point, moves the trail sprites and checks which beaker
 * holds the drop. Outside any beaker, fall mixes colour with overlapping drops of another colour,
 * damps horizontal speed and starts a timed reveal of the trail; entering a beaker hides the trail
 * again. initBody and initElement must run before synchronizeTheBody, because the trail code reads
 * the last saved point and the body.
 */
package com.cymemex.beans.liquid;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.define.Define;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.object.Bound;
import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.template.graphics.ColorMixer;

import java.util.ArrayList;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Liquid extends CCSprite {

    public static final float LIQUID_SIZE = 90.0F;
    public static final ccColor3B DEFAULT_COLOR = new ccColor3B(0, 255, 255);

    /**
     * Number of trail sprites per drop and the cap on savePointList; LiquidLayer also sizes its
     * element batch from it.
     */
    public static final int LIQUID_ELEMENT_COUNT = 5;

    /** 現在接触しているBeaker */
    private Beaker contactBeaker;
    /** 現在接触しているBound */
    private Bound contactBound;

    /** Box2DのBody */
    private Body body;

    /** 最後にセットされた色 */
    private ccColor3B lastSetColor;

    /** 現在のposition位置を保存するリスト */
    private ArrayList<CGPoint> savePointList;

    /** 軌跡のエフェクト */
    private ArrayList<LiquidElement> elementList;

    /** 軌跡のエフェクトをフェードさせる用の現在の位置 */
    private int addElementIndex;

    /** addElementActionを実行しているかどうか */
    private boolean isRunningAddElementScheduler;

    /**
     * Names the addElementAction(float) method that the scheduler invokes; the unschedule override
     * compares against it to reset the reveal state.
     */
    private static final String ADD_ELEMENT_SCHEDULER = "addElementAction";

    /**
     * One-shot flag: when true, the next synchronizeTheBody pushes the sprite position into the
     * body instead of the reverse, then clears itself.
     */
    private boolean isSynchronizedSpriteToBody = false;

    public Liquid(CCSpriteSheet batch) {
        super(batch.getTexture(), CGRect.make(0.0F, 0.0F, batch.getTexture().getWidth(), batch.getTexture().getHeight()));

        elementList = new ArrayList<LiquidElement>();
        savePointList = new ArrayList<CGPoint>();
    }

    @Override
    public void setColor(ccColor3B color3) {
        // A null colour falls back to a copy of DEFAULT_COLOR, so lastSetColor and the sprite
        // colour are never null after this call.
        lastSetColor = color3;
        if (lastSetColor == null) {
            lastSetColor = new ccColor3B(DEFAULT_COLOR);
        }
        super.setColor(lastSetColor);
    }

    public void initBody(World world) {
        // create a dynamic body to the physics simulation
        synchronized (world) {
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            // Pixels are converted to physics units by dividing by PTM_RATIO, so the sprite
            // position must be set before initBody.
            bodyDef.position.set(getPosition().x / Define.PTM_RATIO, getPosition().y / Define.PTM_RATIO);
            body = world.createBody(bodyDef);
            body.setUserData(this);
        }

        // create a circle shape
        CircleShape circle = new CircleShape();
        // The collision radius is one seventh of the sprite width; for a 70 px wide sprite that is
        // 10 px, divided by PTM_RATIO.
        circle.setRadius(getContentSize().width / 7 / Define.PTM_RATIO);

        // create the body fixture and associate it witht the body
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = 1;
        fixtureDef.friction = 0;
        fixtureDef.restitution = 0.1f;
        body.createFixture(fixtureDef);

        // free memory
        circle.dispose();
    }

    @Override
    public void removeFromParentAndCleanup(boolean cleanup) {
        // Trail sprites live in the layer's element batch, not under this sprite, so they are
        // removed explicitly before this sprite leaves.
        removeElement();
        super.removeFromParentAndCleanup(cleanup);
    }

    @Override
    public void unschedule(String selector) {
        super.unschedule(selector);
        // Any unschedule of the trail selector also clears the running flag and rewinds the index,
        // so the next reveal starts again at element 0.
        if (selector.equals(ADD_ELEMENT_SCHEDULER)) {
            isRunningAddElementScheduler = false;
            addElementIndex = 0;
        }
    }

    public void destroy(World world) {
        synchronized (world) {
            world.destroyBody(body);
            removeSelf();
        }
    }

    public void synchronizeTheBody() {
        // Hidden drops skip everything: no body sync, no trail update and no beaker check.
        if (getVisible()) {
            // cocos2d rotation is in clockwise degrees and Box2D uses counter-clockwise radians,
            // hence the negation.
            float angle = -ccMacros.CC_DEGREES_TO_RADIANS(getRotation());

            if (isSynchronizedSpriteToBody) {
                /* スプライトの座標をBodyに反映 */
                isSynchronizedSpriteToBody = false;
                body.setTransform(getPosition().x / Define.PTM_RATIO, getPosition().y / Define.PTM_RATIO, angle);
                // Velocity is zeroed so the body does not keep its old momentum after being moved
                // to the sprite.
                body.setLinearVelocity(0.0F, 0.0F);
            } else {
                /* Bodyの座標をスプライトに反映 */
                Vector2 v = body.getPosition();
                setPosition(v.x * Define.PTM_RATIO, v.y * Define.PTM_RATIO);
                // The body keeps its own position but takes the sprite's rotation each frame.
                body.setTransform(v, angle);
            }

            // Order matters: the trail point is taken from the freshly updated position, then the
            // trail moves, then the beaker check may start or hide the trail.
            addSavePoint();
            synchronizeTheElements();
            setContactBeaker();
        }
    }

    /**
     * 違う色同士に触れた場合、混ぜ合わせた色をセットする
     */
    public void mixColor(Liquid liquid) {
        ArrayList<ccColor3B> colorList = new ArrayList<ccColor3B>();
        colorList.add(getColor());
        colorList.add(liquid.getColor());
        ccColor3B color = ColorMixer.mixWithColors(colorList);
        // Both drops get the same mixed colour, so they compare equal afterwards and fall does not
        // mix them again.
        setColor(color);
        liquid.setColor(color);
    }

    private void setContactBeaker() {
        // -1 marks that the drop was in no beaker on the previous frame.
        int prevContactBeakerTag = -1;
        if (contactBeaker != null) {
            prevContactBeakerTag = contactBeaker.getTag();
        }
        contactBeaker = null;
        // The first beaker that contains the drop wins, and only that beaker gets its bounding box
        // height updated.
        for (Beaker b : GamePlayLayer.getInstance().getBeakerList()) {
            if (b.isContainsLiquid(this)) {
                contactBeaker = b;
                contactBeaker.updateBoundingBoxHeight();
                break;
            }
        }

        if (contactBeaker == null) {
            /* ビーカーとの接触を解除した時 */
            if (prevContactBeakerTag != -1) {
                // The pour sound plays only on the frame the drop leaves a beaker; a drop already
                // outside stays silent but still runs fall every frame.
                GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_GOO_POUR);
            }
            fall();
        } else {
            // Inside a beaker the trail is hidden, any Bound contact is forgotten and the drop is
            // nudged away from the rims.
            removeElementAction();
            contactBound = null;
            applyForceSidePosition(contactBeaker);
            // The into-beaker sound needs clear terms and a tag different from last frame's, so it
            // plays once on entry rather than every frame.
            if (contactBeaker.getClearTerms() != null && prevContactBeakerTag != contactBeaker.getTag()) {
                GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_GOO_INTO_BEAKER);
            }
        }
    }

    private void addSavePoint() {
        // Requires a non-empty list, which initElement provides; an empty list throws
        // IndexOutOfBoundsException.
        CGPoint lastPoint = savePointList.get(savePointList.size() - 1);
        CGPoint currPoint = getPosition();

        /* 前回とほぼ同じ位置の場合は保存させない */
        if (CGPoint.ccpDistance(currPoint, lastPoint) < 3.0F) {
            return;
        }

        /* elementListの数に応じて座標をリストに保存 */
        if (savePointList.size() >= LIQUID_ELEMENT_COUNT) {
            for (int i = 1; i < savePointList.size(); i++) {
                savePointList.set(i - 1, savePointList.get(i));
            }
            savePointList.set(LIQUID_ELEMENT_COUNT - 1, currPoint);
        } else {
            savePointList.add(currPoint);
        }
    }

    private void applyForceSidePosition(Beaker b) {
        // Beakers that are not running, or for which isMine is true, get no rim push.
        if (!b.isRunning() || b.isMine()) {
            return;
        }

        CGSize liquidSize = getRealRect(2, 2).size;

        CGRect beakerLeftRect = b.getBoundingBoxInWorld();
        // The left test box has the drop's doubled size, sits at the beaker's top-left corner and
        // is centred vertically on its top edge.
        beakerLeftRect.origin.y = beakerLeftRect.origin.y + beakerLeftRect.size.height - liquidSize.height / 2;
        beakerLeftRect.size = liquidSize;

        CGRect beakerRightRect = b.getBoundingBoxInWorld();
        // The right test box is the same box moved to the top-right corner.
        beakerRightRect.origin.x = beakerRightRect.origin.x + beakerRightRect.size.width - liquidSize.width;
        beakerRightRect.origin.y = beakerRightRect.origin.y + beakerRightRect.size.height - liquidSize.height / 2;
        beakerRightRect.size = liquidSize;

        float vX = body.getLinearVelocity().x;
        float vY = body.getLinearVelocity().y;
        if (CGRect.intersects(beakerLeftRect, getRealRect()) || CGRect.intersects(beakerRightRect, getRealRect())) {
            // Touching a rim adds 1 to the speed in the current horizontal direction, with zero
            // counting as rightward, and 0.1 downward; vX -2, vY 0.5 becomes -3, 0.4.
            vX += vX < 0 ? -1 : 1;
            body.setLinearVelocity(vX, vY - 0.1F);
        }
    }

    /**
     * すべてのLiquidを確認
     * <p>
     * 色が異なる場合は混色する
     */
    public void fall() {

        /* 全体から */
        for (Liquid l : GamePlayLayer.getInstance().getLiquidList()) {
            /* 自分はパス */
            if (l == this) continue;

            // Only drops of a different colour are tested, with both rectangles scaled by 1.7 so
            // near misses still mix.
            if (!ccColor3B.isEqualsToColor(getColor(), l.getColor())) {
                float scale = 1.7F;
                if (CGRect.intersects(getRealRect(scale, scale), l.getRealRect(scale, scale))) {
                    mixColor(l);
                }
            }
        }

        // addElementAction does nothing while a reveal is already running, so calling fall every
        // frame does not restart the trail.
        tuningLinearVelocity();
        addElementAction();
    }

    public void addTransform(CGPoint diff) {
        CGPoint addPos = CGPoint.ccpAdd(getPosition(), diff);
        setPosition(addPos);

        /* 角度,座標 */
        float angle = -ccMacros.CC_DEGREES_TO_RADIANS(getRotation());
        // The body is snapped to the moved sprite, using the same unit and rotation conversion as
        // synchronizeTheBody.
        body.setTransform(new Vector2(getPosition().x / Define.PTM_RATIO, getPosition().y / Define.PTM_RATIO), angle);
    }

    public void applyLiquidForce(float rot) {
        float vX = body.getLinearVelocity().x;
        float vY = body.getLinearVelocity().y;
        // Rotation adds horizontal speed at 0.002 per unit, and every call adds 0.3 downward; rot
        // 100 gives +0.2.
        float force = rot * 0.002F;
        body.setLinearVelocity(vX + force, vY - 0.3F);
    }

    /**
     * 1.Boundと接触していて、動けないか傾きが0で、静止している場合は少しだけ速度を与える
     * <p>
     * 2.Boundと接触していない場合、水平速度を0に近づける
     */
    private void tuningLinearVelocity() {
        float prevX = body.getLinearVelocity().x;
        float prevY = body.getLinearVelocity().y;

        /* 1 */
        if (contactBound != null) {
            int boundAngle = contactBound.getDefineAngle();
            // On a fixed or flat bound, a drop at rest gets a small push so it does not stick.
            if (!contactBound.isMovePossible() || boundAngle == 0) {
                /* スライドしない or スライドしているが傾きが0の場合の速度 */
                if (prevX == 0 && prevY == 0) {
                    /* 静止している場合 */
                    Vector2 v = new Vector2(boundAngle > 0 ? 0.1F : -0.1F, -0.1F);
                    if (boundAngle == 0) {
                        v.x = 0;
                    }
                    body.setLinearVelocity(v);
                }
            }
            // While touching a bound, the horizontal damping below is skipped.
            return;
        }

        /* 2 */
        float vX;
        // Horizontal speed moves 0.3 toward zero, and the clamp stops it from crossing zero: 0.5
        // gives 0.2, 0.1 gives 0, -0.1 gives 0, and 0 stays 0.
        if (prevX < 0) {
            vX = prevX + 0.3F;
        } else {
            vX = prevX - 0.3F;
        }
        if (prevX > vX) {
            vX = Math.max(0, vX);
        } else {
            vX = Math.min(0, vX);
        }
        body.setLinearVelocity(vX, prevY);
    }

    public void initElement() {
        LiquidLayer layer = GamePlayLayer.getInstance().getLiquidLayer();
        for (int i = 0; i < LIQUID_ELEMENT_COUNT; i++) {
            // Element i gets a maximum opacity of 255, 205, 155, 105 or 55 and a scale of 0.9 down
            // to 0.7, so the trail shrinks and fades toward its tail.
            int op = 255 - i * 50;
            LiquidElement e = new LiquidElement(layer.getLiquidElementBatch(), this, op);
            // Elements start invisible until addElementAction reveals them.
            e.setOpacity(0);
            e.setAnchorPoint(0.5F, 0.5F);
            e.setPosition(getPosition());
            e.setScale(0.9F - (i * 0.05F));
            e.setColor(getColor());
            // LiquidLayer.addChild routes LiquidElement nodes into its element batch.
            layer.addChild(e);
            elementList.add(e);

            // One point is seeded per element, so savePointList starts full and addSavePoint
            // always has a last point.
            savePointList.add(getPosition());
        }
    }

    public void removeElement() {
        unschedule(ADD_ELEMENT_SCHEDULER);
        for (LiquidElement e : elementList) {
            e.removeSelf();
        }
    }

    /**
     * 位置をセット
     */
    private void synchronizeTheElements() {
        /* 座標は後で追加されたものほど大きい番号なので、逆順で代入する */
        if (savePointList.size() >= elementList.size()) {
            int begin = savePointList.size() - 1;
            for (int i = begin; i >= 0; i--) {
                LiquidElement e = elementList.get((begin - i));
                e.synchronize(savePointList.get(i));
            }
        }
    }

    public void addElementAction() {
        if (!isRunningAddElementScheduler) {
            isRunningAddElementScheduler = true;
            // The first element appears at once, and the rest follow every 30 ms through the
            // unpaused scheduler; with five elements, the tick at 150 ms finds none left and
            // unschedules.
            addElementAction(0.0F);
            CCScheduler.sharedScheduler().schedule(ADD_ELEMENT_SCHEDULER, this, 30F / 1000F, false);
        }
    }

    public void addElementAction(float dt) {
        // Once the index reaches the element count, the tick unschedules itself, which also resets
        // the index through the override.
        if (isRunningAddElementScheduler && addElementIndex < elementList.size()) {
            LiquidElement e = elementList.get(addElementIndex++);
            e.setMaxOpacity();
        } else {
            unschedule(ADD_ELEMENT_SCHEDULER);
        }
    }

    public void removeElementAction() {
        // Stops any reveal in progress and hides every trail sprite at once.
        unschedule(ADD_ELEMENT_SCHEDULER);
        for (int i = 0; i < elementList.size(); i++) {
            elementList.get(i).setOpacity(0);
        }
    }

    public Beaker getContactBeaker() {
        return contactBeaker;
    }

    public void setContactBeaker(Beaker contactBeaker) {
        this.contactBeaker = contactBeaker;
    }

    public CGRect getRealRect() {
        return getRealRect(1, 1);
    }

    /**
     * 実質のRectを返す scaleX,scaleYでスケール指定
     */
    public CGRect getRealRect(float scaleX, float scaleY) {
        // Returns a box with a fifth of the content size, centred on the world bounding box, then
        // scaled so its right and top edges stay fixed; a 20×20 box at (100,100) scaled by 2
        // becomes 40×40 at (80,80).
        CGSize realSize = getRealSize();

        CGRect rect = getBoundingBoxInWorld();

        CGSize size = rect.size;
        CGPoint pos = rect.origin;
        pos.x = pos.x + (size.width / 2) - (realSize.width / 2);
        pos.y = pos.y + (size.height / 2) - (realSize.height / 2);

        size = realSize;

        CGSize newSize = CGSize.make(size.width * scaleX, size.height * scaleY);

        CGRect newRect = CGRect.make(pos.x + (size.width - newSize.width), pos.y + (size.height - newSize.height),
                newSize.width, newSize.height);
        return newRect;
    }

    public CGSize getRealSize() {
        CGSize s = getContentSize();
        // A 90×90 content size gives an effective 18×18 collision and overlap size.
        return CGSize.make(s.width / 5, s.height / 5);
    }

    public Body getBody() {
        return body;
    }

    public ccColor3B getLastSetColor() {
        return lastSetColor;
    }

    public Bound getContactBound() {
        return contactBound;
    }

    public void setContactBound(Bound contactBound) {
        this.contactBound = contactBound;
    }

    public void setSynchronizedSpriteToBody(boolean isSynchronizedSpriteToBody) {
        this.isSynchronizedSpriteToBody = isSynchronizedSpriteToBody;
    }

    public boolean isSynchronizedSpriteToBody() {
        return isSynchronizedSpriteToBody;
    }
}
