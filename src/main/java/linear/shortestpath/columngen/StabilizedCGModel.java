/*
 * Extends the column generation model with stabilization. Each SpK, SpB and Spb path constraint
 * gets a surplus variable, and the cardinality and beam-on-time linking constraints each get a
 * surplus and a deficit variable. Each such variable y is capped through its own range on -y,
 * whose lower bound sets the cap, and is charged in the objective at a penalty rate.
 * update_epsilon and update_delta change caps and rates between solves, and initParameters and
 * updateParameters hand this to the StabilizationStrategy built in init(). After a solve,
 * computeAdditionnalDualValues records the cap duals that computeDualBound adds to the inherited
 * bound, and it sets the surplus flag that stop and resetDualBound read.
 */
package linear.shortestpath.columngen;

import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloRange;

import java.util.Arrays;

import linear.shortestpath.columngen.stabilization.StabilizationStrategy;
import linear.shortestpath.columngen.stabilization.StaticSerie;

import tests.ModelTest;

public class StabilizedCGModel extends CGModel{

	/**Variables d'écart des contraintes du SP (sur le débit / cardinalité / max(Flu) par ordre) */
	protected IloNumVar[] spK_yminus, spB_yminus;
	protected IloNumVar[][] spb_yminus;
	protected IloNumVar cardinality_yminus, cardinality_yplus;
	protected IloNumVar beamontime_yminus, beamontime_yplus;
	protected IloObjective objective_function;
	protected IloLinearNumExpr coreexpr;
	
	
	/**
	 * Cap ranges: each holds -y >= LB with upper bound Double.MAX_VALUE, so y <= -LB; LB starts at
	 * -Double.MAX_VALUE, meaning no cap.
	 */
	protected IloRange[] spK_epsilonMinus,spB_epsilonMinus;
	protected IloRange[][] spb_epsilonMinus;
	protected IloRange cardinality_epsilonMinus, cardinality_epsilonPlus;
	protected IloRange beamontime_epsilonMinus,beamontime_epsilonPlus;
	
	/**
	 * Stays null until init() runs, so initParameters and updateParameters need init() first.
	 */
	protected StabilizationStrategy stab;
	
	/**
	 * Once set, initParameters and updateParameters stop calling the strategy, leaving caps and
	 * rates as last set.
	 */
	protected boolean stopStabilization = false; //hack

	/**Profils duaux pour le calcul de la borne duale*/
	protected double[] spKdvals;
	/**
	 * Filled by computeAdditionnalDualValues and read by computeDualBound, so the duals must come
	 * from the latest solve.
	 */
	protected double[] spBdvals;
	protected double[][] spbdvals;
	protected double cardPlusval,cardMinusval,beamontimePlusval,beamontimeMinusval;



	public StabilizedCGModel(int[][] I, int timelimit, int w1, int w2,
			boolean relax, int spbtype) {
		super(I, timelimit, w1, w2, relax, spbtype);
	}

	public StabilizedCGModel(int[][] I, int timelimit, 
			boolean relax, int spbtype) {
		super(I, timelimit, -1, -1, relax, spbtype);
	}

	@Override
	public void init() {
		super.init();
		stab = new StaticSerie(this);
	}

	
	public void stopStabilization(){
		stopStabilization = true;
	}
	
	

	@Override
	protected void initialiseVars(double maxB) throws IloException {
		super.initialiseVars(maxB);

		//Ajout des variables surplus pour le SP

		spK_yminus = cplex.numVarArray(this.m, 0, Double.MAX_VALUE);
		spB_yminus = cplex.numVarArray(this.m, 0, Double.MAX_VALUE);

		// One row of max_elem surpluses per f, paired with Spb[f][i].
		spb_yminus = new IloNumVar[m][];
		for(int i=0;i<m;i++){
			spb_yminus[i]=cplex.numVarArray(this.max_elem, 0, Double.MAX_VALUE);
		}

		beamontime_yminus = cplex.numVar(0, Double.MAX_VALUE);
		beamontime_yplus = cplex.numVar(0, Double.MAX_VALUE);
		cardinality_yminus =cplex.numVar(0, Double.MAX_VALUE);
		cardinality_yplus =cplex.numVar(0, Double.MAX_VALUE);

	}

	@Override
	protected void initializeCorePathCts() throws IloException{
		super.initializeCorePathCts();
		
		//Tableaux d'ecarts
		this.spK_epsilonMinus = new IloRange[this.m];
		this.spB_epsilonMinus = new IloRange[this.m];
		
		for(int f=0;f<m;f++){
			// With both bounds at the extremes, y is uncapped; update_epsilon later tightens only
			// the lower bound.
			spK_epsilonMinus[f]=cplex.addRange(-Double.MAX_VALUE,
					cplex.scalProd(new int[]{-1}, new IloNumVar[]{spK_yminus[f]})
					, Double.MAX_VALUE);
			spB_epsilonMinus[f]=cplex.addRange(-Double.MAX_VALUE,
					cplex.scalProd(new int[]{-1}, new IloNumVar[]{spB_yminus[f]})
					, Double.MAX_VALUE);
		}

		this.spb_epsilonMinus=new IloRange[this.m][this.max_elem];		
		for(int i=0;i<m;i++){
			for(int j=0; j< max_elem;j++){
				spb_epsilonMinus[i][j]=cplex.addRange(-Double.MAX_VALUE, cplex.scalProd(new int[]{-1}, new IloNumVar[]{spb_yminus[i][j]}), Double.MAX_VALUE);
			}
		}

		//Init profils duaux
		spKdvals = new double[m];
		spBdvals = new double[m];
		spbdvals = new double[m][max_elem];

		// Contraintes pour Beamontime
		beamontime_epsilonMinus=cplex.addRange(-Double.MAX_VALUE,cplex.scalProd(new int[]{-1}, new IloNumVar[]{beamontime_yminus}), Double.MAX_VALUE);
		// These cardinality and beam-on-time caps keep LB -Double.MAX_VALUE, because
		// update_epsilon touches only the spK, spB and spb ranges.
		beamontime_epsilonPlus=cplex.addRange(-Double.MAX_VALUE,cplex.scalProd(new int[]{-1}, new IloNumVar[]{beamontime_yplus}), Double.MAX_VALUE);
		// Contraintes pour Cardinalité
		cardinality_epsilonMinus=cplex.addRange(-Double.MAX_VALUE,cplex.scalProd(new int[]{-1}, new IloNumVar[]{cardinality_yminus}), Double.MAX_VALUE);
		cardinality_epsilonPlus=cplex.addRange(-Double.MAX_VALUE,cplex.scalProd(new int[]{-1}, new IloNumVar[]{cardinality_yplus}), Double.MAX_VALUE);
	}

	@Override
	protected void addObjectiveFunction() throws IloException {
		//Fonction objectif et contraintes de lien
		coreexpr = computeCoreExpr();
		// Every surplus and deficit variable starts at the rate bigM, added to the core
		// expression, which is kept for later rebuilds of the objective.
		IloLinearNumExpr otherexpr = computeAdditionnalExpr(bigM);
		otherexpr.add(coreexpr);
		objective_function=cplex.addMinimize(otherexpr);
		
	}

	public IloLinearNumExpr computeAdditionnalExpr(double lb) throws IloException{
		
		IloLinearNumExpr addexpr = cplex.linearNumExpr();
		
		addScalarComponent(lb, spK_yminus, addexpr);
		addScalarComponent(lb, spB_yminus, addexpr);
		for(int i=0;i<m;i++){
			this.addScalarComponent(lb, spb_yminus[i], addexpr);
		}
		this.addScalarComponent(lb, new IloNumVar[]{beamontime_yminus}, addexpr);
		this.addScalarComponent(lb, new IloNumVar[]{beamontime_yplus}, addexpr);
		this.addScalarComponent(lb, new IloNumVar[]{cardinality_yminus}, addexpr);
		this.addScalarComponent(lb, new IloNumVar[]{cardinality_yplus}, addexpr);

		return addexpr;
	}


	@Override
	protected void addCardinalityCt() throws IloException {
		//Mistigri pour ajouter les valeurs epsilon	
		int[] onecof= new int[O.length];
		Arrays.fill(onecof, 1);
		// Equality: sum of O - Ktot - SlackLinkingKVar - cardinality_yminus + cardinality_yplus =
		// 0, so the deficit and surplus let the O count differ from Ktot + slack in either
		// direction.
		IloLinearNumExpr cardlinkct = cplex.scalProd(onecof,O);
		cardlinkct.add(cplex.scalProd(new double[]{-1,-1,-1,1},
				new IloNumVar[]{Ktot,SlackLinkingKVar,cardinality_yminus,cardinality_yplus}));
		linkingKConstraint = cplex.addRange(0, cardlinkct, 0);
		
	}

	@Override
	protected void addBeamOnTimeCt() throws IloException {
		//Mistigri pour ajouter les valeurs epsilon
		int[] bVals = new int[O.length+1];
		for(int i=0; i < O.length; i++){
			// Weight i+1 on O[i]; e.g. O.length=3 gives 1*O[0]+2*O[1]+3*O[2]. The extra last entry
			// of bVals stays 0.
			bVals[i]=i+1;
		}
		IloLinearNumExpr beamonlinkct = cplex.scalProd(O,bVals);
		beamonlinkct.add(cplex.scalProd(new double[]{-1,-1,-1,1}
									   ,new IloNumVar[]{Btot,SlackLinkingBVar,beamontime_yminus,beamontime_yplus}));
		// Equality: weighted O sum = Btot + SlackLinkingBVar + beamontime_yminus -
		// beamontime_yplus.
		linkingBConstraint=cplex.addRange(0, beamonlinkct, 0, "SumO=B");	
		
	}

	
	@Override
	protected void initializeBeamOnTimePathCt() throws IloException {
		//Tableaux de contraintes
		SpB = new IloRange[this.m];
		
		for(int f=0;f<m;f++){
				// Btot + SlackSPBeamOnTime[f] + spB_yminus[f] >= 0; the surplus adds to the row's
				// activity at its penalty rate.
				SpB[f]= cplex.addRange(0, cplex.sum(new IloNumVar[]{Btot,SlackSPBeamOnTime[f],spB_yminus[f]}), Double.MAX_VALUE,"SpB_"+f);
		}
		if(ModelTest.debug) System.out.println("...SpB constraints generated");

	}
	
	@Override
	protected void initializeCardinalityPathCt() throws IloException {
		//Tableaux de contraintes
		SpK = new IloRange[this.m];
		
		for(int f=0; f < m; f++){
			SpK[f]= cplex.addRange(0, cplex.sum(new IloNumVar[]{Ktot,SlackCardinality[f],spK_yminus[f]}), Double.MAX_VALUE,"SpK_"+f);
		}
		if(ModelTest.debug) System.out.println("...SpK constraints generated");
		
	}
	
	@Override
	protected void initializeFineBeamOnTimePathCts() throws IloException {
		//Tableaux de contraintes
		Spb = new IloRange[this.m][this.max_elem];
		
		for(int f=0;f<m;f++){
			for(int i=0; i< max_elem;i++){
				// O[i] + SlackNVariables[f][i] + spb_yminus[f][i] >= 0, one row per pair (f, i).
				Spb[f][i]= cplex.addRange(0, cplex.sum(new IloNumVar[]{O[i],SlackNVariables[f][i],spb_yminus[f][i]}), Double.MAX_VALUE,"Spb_"+f+"_"+(i+1));
			}
		}
		
		if(ModelTest.debug) System.out.println("...Spb constraints generated");
	}
	
	/**
	 * Caps every spK, spB and spb surplus at k by setting its range's LB to -k; e.g. k=2 gives -y
	 * >= -2, so y <= 2.
	 */
	public void update_epsilon(double k) throws IloException {
		
		for(int f=0;f<m;f++){
			spK_epsilonMinus[f].setLB(-k);
			spB_epsilonMinus[f].setLB(-k);
			for(int j=0; j< max_elem;j++){
				spb_epsilonMinus[f][j].setLB(-k);
			}
		}
	}
	

	public void update_delta(double lb) throws IloException {
		// Rebuilds the objective as rate lb on every surplus and deficit plus coreexpr, so
		// addObjectiveFunction must have run first.
		objective_function.clearExpr();
		IloLinearNumExpr otherexpr = computeAdditionnalExpr(lb);
		otherexpr.add(coreexpr);
		objective_function.setExpr(otherexpr);	
	}
	
	public void update_delta(double[] pi1,double[] pi3, double[][] pi2b) throws IloException {
		// Per-row rates: pi1[f] on spK_yminus[f], pi3[f] on spB_yminus[f], pi2b[f][i] on
		// spb_yminus[f][i]; the cardinality and beam-on-time variables get no term in this
		// objective.
		objective_function.clearExpr();
		IloLinearNumExpr addexpr = cplex.linearNumExpr();
		addScalarComponent(pi1, spK_yminus, addexpr);
		addScalarComponent(pi3, spB_yminus, addexpr);
		for(int i=0;i<m;i++){
			this.addScalarComponent(pi2b[i], spb_yminus[i], addexpr);
		}
		addexpr.add(coreexpr);
		objective_function.setExpr(addexpr);
	}
	
	public void addScalarComponent(double[] c, IloNumVar[] varsToAdd, IloLinearNumExpr exp) throws IloException{
		exp.add(cplex.scalProd(varsToAdd,c));
	}
	
	/*******************************************************
	 * GESTION DE LA STABILISATION
	 *******************************************************/

	@Override
	public void initParameters() throws IloException{
		if (!stopStabilization){
			stab.initEpsilon();
			stab.initDelta();
		}
	}
	
	@Override
	public void updateParameters(double DB, double ZUB ,double delta
			,double[] pi1,double[] pi3,double[][] pi2b, double[] pi0) throws IloException{
		if (!stopStabilization){
			// Delta is updated before epsilon; both receive the inherited negativePathFound flag
			// with dual bound DB and upper bound ZUB.
			stab.updateDelta(negativePathFound, DB, ZUB, delta, pi1, pi3, pi2b, pi0);
			stab.updateEpsilon(negativePathFound, DB, ZUB);
		}
	}
	

	/**
	 * Must follow a solve, since it reads duals and values of the current solution; it also
	 * refreshes allsurplusNull for stop and resetDualBound.
	 */
	@Override
	public void computeAdditionnalDualValues() throws IloException {
		//Dual pour la borne duale
		spKdvals = cplex.getDuals(spK_epsilonMinus);
		spBdvals = cplex.getDuals(spB_epsilonMinus);
		for(int i=0;i<m;i++){
			spbdvals[i] = cplex.getDuals(spb_epsilonMinus[i]);
		}
		cardPlusval = cplex.getDual(cardinality_epsilonPlus);
		cardMinusval = cplex.getDual(cardinality_epsilonMinus);
		beamontimePlusval = cplex.getDual(beamontime_epsilonPlus);
		beamontimeMinusval = cplex.getDual(beamontime_epsilonMinus);
		
		allsurplusNull=allSlackSurplusNull();
	}

	@Override
	public double computeDualBound(double zheta, double delta) throws IloException {
		// Adds each cap range's LB times its recorded dual; e.g. LB -2 with dual 0.5 adds -1.
		double dualObj = super.computeDualBound(zheta, delta);
		for(int f=0;f<m;f++){
			dualObj+=spK_epsilonMinus[f].getLB()*spKdvals[f];
			dualObj+=spB_epsilonMinus[f].getLB()*spBdvals[f];
			for(int i=0;i<max_elem;i++) dualObj+=spb_epsilonMinus[f][i].getLB()*spbdvals[f][i];
		}
		// These ranges keep LB -Double.MAX_VALUE, so any nonzero dual here gives a term near
		// Double.MAX_VALUE in size.
		dualObj+=cardinality_epsilonPlus.getLB()*cardPlusval;
		dualObj+=cardinality_epsilonMinus.getLB()*cardMinusval;
		dualObj+=beamontime_epsilonPlus.getLB()*beamontimePlusval;
		dualObj+=beamontime_epsilonMinus.getLB()*beamontimeMinusval;
		return dualObj;
	}

	@Override
	public double resetDualBound(double DB, double ZUB) {
		// DB is set to 0 when some surplus is positive and either no negative path was found or
		// the rounded bounds meet; e.g. DB=9.9999995 gives ceil(9.9999985)=10, equal to ceil(9.4)
		// for ZUB=9.4.
		if (!allsurplusNull && (!negativePathFound || Math.ceil(DB-1e-06)==Math.ceil(ZUB))){
			DB = 0;
		}
		return DB;
	}

	/**
	 * Set by computeAdditionnalDualValues; false until it first runs.
	 */
	protected boolean allsurplusNull = false;
	
	/**
	 * Returns false at the first variable above 1e-06, checking SP surpluses, then cardinality,
	 * then beam-on-time; getValue needs a current solution.
	 */
	public boolean allSlackSurplusNull() throws IloException{

		//surplus pour le SP
		for(int i=0;i<m;i++){
			if(cplex.getValue(spK_yminus[i])-1e-06>0)return false;
			if(cplex.getValue(spB_yminus[i])-1e-06>0)return false;
			for(int j=0; j <max_elem;j++){
				if(cplex.getValue(spb_yminus[i][j])-1e-06>0)return false;
			}
		}
		//surplus pour la card.

		if(cplex.getValue(cardinality_yminus)-1e-06>0)return false;
		if(cplex.getValue(cardinality_yplus)-1e-06>0)return false;

		//surplus pour le beamontime
		if(cplex.getValue(beamontime_yminus)-1e-06>0)return false;
		if(cplex.getValue(beamontime_yplus)-1e-06>0)return false;

		return true;
	}

	@Override
	public boolean stop(double DB, double ZUB) throws IloException {
		// True only when the strategy reports done and either no negative path was found or the
		// rounded bounds meet with no surplus in use; e.g. DB=12.3 and ZUB=12.1 both round up to
		// 13.
		return stab.isStabilizationOver() && (!negativePathFound || (Math.ceil(DB-1e-06)==Math.ceil(ZUB) && allsurplusNull));
	}

	@Override
	public void debugTests(double DB, double ZUB) {
		// With no surplus in use, a rounded dual bound above the rounded upper bound, e.g. 11 >
		// 10, throws an Error rather than an exception.
		if (allsurplusNull && Math.ceil(DB-1e-06)>Math.ceil(ZUB)){
			throw new Error("ERROR : inconsistent bounds "+Math.ceil(DB-1e-06)+" , "+Math.ceil(ZUB));
		}
		
	}
	
	
}
