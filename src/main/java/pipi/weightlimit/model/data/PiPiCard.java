/*
 * Holds one card type code together with food, sports and weight sub-cards; it has no JSON parsing
 * of its own.
 */
package pipi.weightlimit.model.data;

import pipi.weightlimit.model.base.PiPiData;

public class PiPiCard extends PiPiData {
	private int mType;
	private PiPiFoodCard mFoodCard;
	private PiPiSportsCard mSportsCard;
	private PiPiWeightCard mWeightCard;

	/**
	 * All three sub-cards are created up front, so the getters return non-null objects until a
	 * setter replaces them. Nothing here ties mType, which starts at 0, to any one of them.
	 */
	public PiPiCard() {
		mType = 0;
		mFoodCard = new PiPiFoodCard();
		mSportsCard = new PiPiSportsCard();
		mWeightCard = new PiPiWeightCard();
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public PiPiFoodCard getmFoodCard() {
		return mFoodCard;
	}

	public void setmFoodCard(PiPiFoodCard mFoodCard) {
		this.mFoodCard = mFoodCard;
	}

	public PiPiSportsCard getmSportsCard() {
		return mSportsCard;
	}

	public void setmSportsCard(PiPiSportsCard mSportsCard) {
		this.mSportsCard = mSportsCard;
	}

	public PiPiWeightCard getmWeightCard() {
		return mWeightCard;
	}

	public void setmWeightCard(PiPiWeightCard mWeightCard) {
		this.mWeightCard = mWeightCard;
	}

	@Override
	public String toString() {
		return "PiPiCard{" +
				"mType=" + mType +
				", mFoodCard=" + mFoodCard +
				", mSportsCard=" + mSportsCard +
				", mWeightCard=" + mWeightCard +
				'}';
	}
}
