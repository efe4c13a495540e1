/*
 * Computes a land transfer tax in Java from a province display name and an amount, using fixed
 * brackets for each province. Quebec, British Columbia, Ontario and Manitoba apply the top
 * bracket's rate to the whole amount and subtract a constant, which keeps the result continuous at
 * each bracket edge.
 */
package ca.solredor.realtor.utils;

public class MortgageUtils {

	/**
	 * Calculates the land transfer tax for the selected province
	 * @param prov   province
	 * @param amount purchase/mortgage amount
	 * @return land transfer tax
	 */
	public static double landTransferTax(String prov, double amount) {
		double result = 0;
		
		// A null prov throws from the string switch, and an unlisted name leaves result at 0.
		switch(prov){
		case "Quebec":
			if(amount<=50000) result = amount*0.005;
			else if(amount>50000 && amount<=250000) result = amount*0.01-250;
			else if(amount>250000) result = amount*0.015-1500;
			break;
		case "British Columbia":
			if(amount<=200000) result = amount*0.01;
			else if(amount>200000) result = amount*0.02-2000;
			break;
		case "Ontario":
			if(amount<=55000) result = amount*0.005;
			else if(amount>55000 && amount<=250000) result = amount*0.01-275;
			else if(amount>250000 && amount<=400000) result = amount*0.015-1275-250;
			else if(amount>400000) result = amount*0.02-3525;
			break;
		case "Alberta":
			if(amount!=0) result = amount*0.001+35;
			break;
		case "Prince Edward Island":
			// Amounts of 500 or less give 0; above that the whole amount is taxed at 1%, so 501
			// gives 5.01.
			if(amount>500) result = amount*0.01;
			break;
		case "New Brunswick":
			if(amount!=0) result = amount*0.0025+55;
			break;
		case "Nova Scotia, not Halifax County":
			if(amount!=0) result = amount*0.0005;
			break;
		case "Nova Scotia, Halifax County":
			if(amount!=0) result = amount*0.015;
			break;
		case "Newfoundland & Labrador":
			if(amount!=0) result = amount*0.004+50;
			break;
		case "Saskatchewan":
			if(amount<=1000) result = 0;
			else if(amount>1000) result = amount*0.003+15;
			break;
		case "Manitoba":
			// The tax is 0 up to 30000, then 0.5% less 150, so 30001 gives about 0.
			if(amount<=30000) result = 0;
			else if(amount>30000 && amount<=90000) result = amount*0.005-150;
			else if(amount>90000 && amount<=150000) result = amount*0.01-600;
			else if(amount>150000) result = amount*0.015-1350;
			break;
		case "Yukon":
			if(amount<=10000) result = amount*0.001;
			else if(amount>10000 && amount<=25000) result = amount*0.005;
			else if(amount>25000) result = amount*0.0025;
			break;
		case "Northwest Territories":
			// At one million both formulas give 1540, so the change of rate there causes no jump.
			if(amount<=1000000) result = amount*0.0015+40;
			else if(amount>1000000) result = amount*0.001+540;
			break;
		}

		return result;
	}
}
