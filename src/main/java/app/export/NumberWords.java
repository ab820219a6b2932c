package app.export;

import app.search.AppResources;

import java.util.Locale;

public class NumberWords {
	
	int[] units={R.string.zero,R.string.one,R.string.two,R.string.three,
			R.string.four,R.string.five,R.string.six,R.string.seven,R.string.eight,
			R.string.nine};
	int[] scales={R.string.hundred,R.string.thousand,R.string.million,
			R.string.billion};
	int[] teens={R.string.ten,R.string.eleven,R.string.twelve,R.string.thirteen,
			R.string.fourteen,R.string.fifteen,R.string.sixteen,
			R.string.seventeen,R.string.eighteen,R.string.nineteen};
	int[] tens={R.string.twenty,R.string.thirty,R.string.fourty,R.string.fifty,
			R.string.sixty,R.string.seventy,R.string.eighty,
			R.string.ninety};
	
	/**
	 * Holds the words being built; toWords resets it at the start of each call.
	 */
	String text;
	
	private boolean english=false;
	
	public NumberWords (){
		
		String language=Locale.getDefault().getLanguage();

		if(language.contains("en"))
			english=true;
	}
	
	/**
	 * Writes a value from 0 to 999 in front of text. Tens start at twenty, so 47 uses tens[4-2].
	 * The units word, the hyphen and then the tens word are each put in front, so they read in the
	 * right order. A value of 100 or more puts its last two digits, the hundred word and its
	 * hundreds digit in front in turn.
	 */
	private void prependUnderThousand(int group){
		if (group>99){
			if (group%100!=0){
				prependUnderThousand(group%100);
				prepend(" ");
			}
			prepend(AppResources.getInstance().getString(scales[0]));
			prepend(" ");
			prependUnderThousand(group/100);
			return;
		}
		if (group<10)
			prepend(AppResources.getInstance().getString(units[group]));
		if (group>9 && group<20)
			prepend(AppResources.getInstance().getString(teens[group-10]));
		if (group>19){
			int digit=group%10;
			if (digit==0){
				digit=group/10;
				prepend(AppResources.getInstance().getString(tens[digit-2]));
			}
			else{
				digit=group/10;
				prepend(AppResources.getInstance().getString(units[group%10]));
				prepend("-");
				prepend(AppResources.getInstance().getString(tens[digit-2]));
			}
		}		
	}
	
	
	/**
	 * Each call puts s in front of the existing text, so words are added from the lowest place
	 * upward.
	 */
	private void prepend(String s){
		String temp=text;
		text=s;
		text+=temp;
	}
	
	/**
	 * Outside English locales the number comes back as digits. Otherwise it is consumed from its
	 * low end: 1234 gives 34, then the hundreds digit 2, then 1 for thousands; thousands, millions
	 * and billions take three digits each. Zero skips the loop and returns the zero word. A
	 * negative number gives negative remainders used as array indexes.
	 */
	public String toWords(int number){
		if(!english)
			return String.valueOf(number);
		
		text=number==0?AppResources.getInstance().getString(units[0]):"";
		int count=1;
		int group;
		
		// Each pass handles one group, and count selects its scale word.
		while(number!=0){
			switch(count){
			case 1:
				group=number%100;
				if (group!=0)
					prependUnderThousand(group);
				if (number>100 && group!=0){
					prepend(AppResources.getInstance().getString(R.string.and));
					prepend(" ");
				}
				number=number/100;
				break;
			case 2:
				group=(number%10);
				if(group!=0){
					prepend(" ");
					prepend(AppResources.getInstance().getString(scales[0]));
					prepend(" ");
					prependUnderThousand(group);
				}
				number=number/10;
				break;
			case 3:
				group=(number%1000);
				if(group!=0){
					prepend(" ");
					prepend(AppResources.getInstance().getString(scales[1]));
					prepend(" ");
					prependUnderThousand(group);
				}
				number=number/1000;
				break;
				
			case 4:
				group=(number%1000);
				if(group!=0){
					prepend(" ");
					prepend(AppResources.getInstance().getString(scales[2]));
					prepend(" ");
					prependUnderThousand(group);
				}
				number=number/1000;
				break;
				
			case 5:
				group=(number%1000);
				if(group!=0){
					prepend(" ");
					prepend(AppResources.getInstance().getString(scales[3]));
					prepend(" ");
					prependUnderThousand(group);
				}
				number=number/1000;
				break;
				
			}
			count++;
		}
		
		return text.trim();
	}
	
}
